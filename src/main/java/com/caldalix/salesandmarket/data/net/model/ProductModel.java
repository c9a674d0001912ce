/*
 * Product entry with an orderId and orderstatus, year and issue as strings, price and buyprice
 * doubles, and type and present codes.
 */
package com.caldalix.salesandmarket.data.net.model;

public class ProductModel {
    public int id;
    public int productid;
    public String productname;
    public String desc;
    public String productpic;
    public String realname;
    public String year; // 年份
    public double price; // 价格
    public double buyprice;
    public int producttype;
    public int orderId;
    public int orderstatus; // 6已完成，3待评价
    public int isPresentSign; // 是否含有赠品，1表示没领取
    public int subType;
    public String issue; // 期号
    public String periodicalName;
}
