/*
 * Pairs a drawableId with a text label for one share option.
 */
package com.caldalix.salesandmarket.data.bean;

public class Share {
    public int drawableId;
    public String text;

    public Share(int drawableId, String text) {
        this.drawableId = drawableId;
        this.text = text;
    }
}
