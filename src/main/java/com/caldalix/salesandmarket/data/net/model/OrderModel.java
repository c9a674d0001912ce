/*
 * Order list entry with money totals, points, status codes, item count, payLogId and its
 * OrderProductModel items.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class OrderModel {
    public int orderId;
    public String orderno;
    public int isHasInvoice;
    public double totalprice;
    public double postage;
    public double payprice;
    public int jifen;
    public int orderstatus; // 订单状态：0：未支付，1：支付成功 2：支付失败 3：下单失败 4：关闭(过期未支付) 5：订单交易失败 6：交易完成
    public int paystatus; // 支付状态：0：未支付 ，1：已支付  ，2:退款中，3： 已退款
    public int itemCount;
    public int deliverstatus;

    public int payLogId;

    /**
     * Each item holds its own nested BuySendModel gifts.
     */
    public List<OrderProductModel> itemList;
}
