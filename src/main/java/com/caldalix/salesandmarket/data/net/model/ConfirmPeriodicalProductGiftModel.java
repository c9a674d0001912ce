/*
 * Gift line held in ConfirmProductModel.buySendList; it has the same fields as CartGiftModel, with
 * both prices as doubles.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 购物车商品模型
 */

public class ConfirmPeriodicalProductGiftModel {
    public int id;
    public int productid;
    public String productname;
    public String desc;
    public String productpic;
    public int count;
    public int producttype;
    public int subType; // 子类型
    public double price; // 原价
    public double buyprice; // 现价
}
