/*
 * Has the same ten fields as the first ten of CartProductModel, without paytype, names or a nested
 * gift list.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 购物车赠品模型
 */

public class CartGiftModel {
    public int id;
    public int productid;
    public String productname;
    public String desc;
    public String productpic;
    public int count;
    public double buyprice;
    public int subType;
    public int producttype;
    public double price;
}
