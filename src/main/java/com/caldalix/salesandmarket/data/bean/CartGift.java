/*
 * Mutable gift line in a cart; public fields tie cartId to productId and hold the image, title and
 * count.
 */
package com.caldalix.salesandmarket.data.bean;

public class CartGift {

    public int cartId;
    public int productId;
    public String imgUrl;
    public String title;
    public int count;


    public CartGift(int cartId, int productId, String imgUrl, String title, int count) {
        this.cartId = cartId;
        this.productId = productId;
        this.imgUrl = imgUrl;
        this.title = title;
        this.count = count;
    }
}
