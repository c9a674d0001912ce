/*
 * Full order detail: money fields as doubles, integer status codes, receiver address parts,
 * voucher name and price, and a list of OrderDetailProductModel items.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class OrderDetailModel {
    public int id;
    public String orderno;
    public String name;
    public double price;
    public double totalprice;
    public double postage;
    public double payprice;
    public int jifen;
    public int orderstatus;
    public int ordertype;
    public String addtime;
    public String methodName;
    public String payTime;
    public int isHasInvoice;
    public String receivername;
    public String receiverphone;
    public String receiverProvince;
    public String receiverCity;
    public String receiverCounty;
    public String receiverAddress;
    public int payLogId;
    public double voucherPrice;
    public String voucherName;
    public int paystatus;

    /**
     * Each item carries its own buySendList, so gifts sit one level below the item they belong to.
     */
    public List<OrderDetailProductModel> itemList;
}
