package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * getItemType returns layoutType unchanged, so it must be LAYOUT_HEADER or LAYOUT_RECORD for the multi-item adapter to
 * pick a layout; other values are not rejected here.
 */
public class SalesRecord implements MultiItemEntity {
    public static final int LAYOUT_HEADER = 1;
    public static final int LAYOUT_RECORD = 2;

    private int layoutType; //LAYOUT_HEADER：含标题; LAYOUT_RECORD: 不含标题

    private int id;
    private String title;
    private String buyerNickname;
    private double price;
    private String time;

    public SalesRecord(int layoutType, int id, String title, String buyerNickname, double price, String time) {
        this.layoutType = layoutType;
        this.id = id;
        this.title = title;
        this.buyerNickname = buyerNickname;
        this.price = price;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBuyerNickname() {
        return buyerNickname;
    }

    public double getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    @Override
    public int getItemType() {
        return layoutType;
    }
}
