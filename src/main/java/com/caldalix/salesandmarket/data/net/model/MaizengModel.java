/*
 * Product record with price, point cost, ids, type, picture and paytype.
 */
package com.caldalix.salesandmarket.data.net.model;

public class MaizengModel {
    public double price;
    public String productname;
    public int jifen;
    public int productid;
    public int productType;
    public String productpic;
    public int paytype;
}
