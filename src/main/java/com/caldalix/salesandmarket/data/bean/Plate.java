package com.caldalix.salesandmarket.data.bean;

import android.support.annotation.DrawableRes;

/**
 * A home entry tile: icon resource and label. The label also decides which screen opens.
 */
public class Plate {

    @DrawableRes
    private int drawableId;
    private String text;

    public Plate(@DrawableRes int drawableId, String text) {
        this.drawableId = drawableId;
        this.text = text;
    }

    @DrawableRes
    public int getDrawableId() {
        return drawableId;
    }

    public String getText() {
        return text;
    }
}
