/*
 * One article list entry for a multi-type list. getItemType returns layoutId, so the value passed
 * as layoutId picks the row layout, either LAYOUT_NORMAL or LAYOUT_IMG.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Article implements MultiItemEntity {

    public static final int LAYOUT_NORMAL = 1;
    public static final int LAYOUT_IMG = 2;


    /**
     * Public and mutable, so assigning it later changes the row type that getItemType reports.
     */
    public int layoutId;
    public int id;
    public String imgUrl;
    public String title;
    public String author;
    public String summary;

    public Article(int layoutId, int id, String imgUrl, String title, String author, String summary) {
        this.layoutId = layoutId;
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
        this.author = author;
        this.summary = summary;
    }

    @Override
    public int getItemType() {
        return layoutId;
    }
}
