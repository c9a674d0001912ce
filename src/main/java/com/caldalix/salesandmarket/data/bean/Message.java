/*
 * List row whose public fields are set by the constructor. Only layoutType is private, and
 * getItemType returns it so that a multi-item adapter can choose the LAYOUT_FOLLOW or
 * LAYOUT_NORMAL layout.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Message implements MultiItemEntity{

    public static final int LAYOUT_FOLLOW = 1;
    public static final int LAYOUT_NORMAL = 2;
    private int layoutType;
    public int id;
    public String imgUrl;
    public String title;
    public String date;
    /**
     * A separate int from layoutType; it has no effect on getItemType.
     */
    public int type;
    public String name;

    public Message(int layoutType, int id, String imgUrl, String title, String date, int type,String name) {
        this.layoutType = layoutType;
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
        this.date = date;
        this.type = type;
        this.name = name;
    }

    @Override
    public int getItemType() {
        return layoutType;
    }


}
