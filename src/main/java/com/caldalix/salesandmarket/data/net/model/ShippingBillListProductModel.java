package com.caldalix.salesandmarket.data.net.model;

/**
 * Shipped product line with name, picture, count and its invoice and express details.
 */
public class ShippingBillListProductModel {
    public String name;
    public String picture;
    public int count;
    public int invoiceId;
    public String expressname;
    public String expressNum;
}
