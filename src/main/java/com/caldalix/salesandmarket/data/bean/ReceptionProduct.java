/*
 * Mutable holder for a product line with an id, imgUrl, title and count, all public fields set by
 * the constructor.
 */
package com.caldalix.salesandmarket.data.bean;

public class ReceptionProduct {
    public int id;
    public String imgUrl;
    public String title;
    public int count;

    public ReceptionProduct(int id, String imgUrl, String title, int count) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
        this.count = count;
    }
}
