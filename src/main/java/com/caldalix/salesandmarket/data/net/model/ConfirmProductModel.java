/*
 * Confirmation line like CartProductModel but without subType; its buySendList holds
 * ConfirmPeriodicalProductGiftModel gifts, and lines are gathered in
 * ConfirmProductResultModel.list.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class ConfirmProductModel {
    public int id;
    public int productid;
    public String productname;
    public String desc;
    public String productpic;
    public int count;
    public double buyprice;
    public int producttype;
    public double price; // 当前数量下单价
    public int paytype;
    public String names;
    public List<ConfirmPeriodicalProductGiftModel> buySendList;
}
