/*
 * One product line on a shipping bill: imgUrl, title and count, held in public fields set by the
 * constructor.
 */
package com.caldalix.salesandmarket.data.bean;

public class ShippingBillProduct
{
    public String imgUrl;
    public String title;
    public int count;

    public ShippingBillProduct(String imgUrl, String title, int count)
    {
        this.imgUrl = imgUrl;
        this.title = title;
        this.count = count;
    }
}
