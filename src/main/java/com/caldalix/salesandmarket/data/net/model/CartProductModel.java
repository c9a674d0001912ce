/*
 * One cart line whose buySendList nests CartGiftModel entries, so a gift cannot carry gifts of its
 * own; the list is null until assigned.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

/**
 * 购物车杂志模型
 */

public class CartProductModel {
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
    public int paytype;
    public String names;
    public List<CartGiftModel> buySendList;
}
