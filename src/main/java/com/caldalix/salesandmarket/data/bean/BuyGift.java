package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Entry for a multi-type list. getItemType returns layoutId, so passing LAYOUT_PRODUCT or
 * LAYOUT_GIFT decides whether the row is drawn as a product or a gift.
 */
public class BuyGift implements MultiItemEntity {
    public static final int LAYOUT_PRODUCT = 1;
    public static final int LAYOUT_GIFT = 2;

    /**
     * All fields are public and mutable, so setting layoutId later changes the reported item type.
     */
    public int layoutId;
    public String imgUrl;
    public String title;
    public double price;


    public BuyGift(int layoutId, String imgUrl, String title, double price) {
        this.layoutId = layoutId;
        this.imgUrl = imgUrl;
        this.title = title;
        this.price = price;
    }

    @Override
    public int getItemType() {
        return layoutId;
    }
}
