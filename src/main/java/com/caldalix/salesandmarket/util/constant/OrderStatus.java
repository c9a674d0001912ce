/*
 * Two independent sets of order codes that both start at 1. Action codes 1 to 10 name what can be
 * done with an order, and status codes 1 to 7 name the order's state, each with a display text.
 */
package com.caldalix.salesandmarket.util.constant;

public class OrderStatus {
    public static final int ACTION_PAY = 1; //付款(重新支付)
    public static final int ACTION_CANCEL = 2; //取消订单
    public static final int ACTION_DELIVERY_DETAILS = 3; //发货状况
    public static final int ACTION_POSTPONE_DELIVERY = 4; //延长收货
    public static final int ACTION_CONFIRM_DELIVERY = 5; //确认收货
    public static final int ACTION_COMMENT = 6; //评价商品
    public static final int ACTION_DELETE = 7; //删除订单
    public static final int ACTION_REFUND = 8; //申请退款
    public static final int ACTION_ORDER_DETAIL = 9; //查看订单详情
    public static final int ACTION_ORDER_PRODUCT_DETAIL = 10; //查看商品详情

    /**
     * Status codes follow the order lifecycle: unpaid, paid, shipped, delivered, finished.
     * CANCELED and REFUNDING come after that sequence. A number means different things in the two
     * sets, for example 1 is both ACTION_PAY and UNPAID.
     */
    public static final int UNPAID = 1; //未支付(需要将订单尽快支付)
    public static final int PAID = 2; //已支付(需要卖家将货物尽快发出)
    public static final int SHIPPED = 3; //已发货(卖家已经将货物发出，需要收货)
    public static final int DELIVERED = 4; //已收货(需要评价商品)
    public static final int FINISHED = 5; //已评价(订单已结束，用户什么都不需要再做)
    public static final int CANCELED = 6; //已取消
    public static final int REFUNDING = 7; //退款中(用户已经提交退款，卖家需要将钱退还给用户)

    /**
     * Texts pair by name with the status codes above. PaymentStatus uses 0 for unpaid where this
     * class uses 1.
     */
    public static final String UNPAID_TEXT = "待支付";
    public static final String PAID_TEXT = "等待卖家发货";
    public static final String SHIPPED_TEXT = "卖家已发货";
    public static final String DELIVERED_TEXT = "待评价";
    public static final String FINISHED_TEXT = "已完成";
    public static final String CANCELED_TEXT = "已取消";
    public static final String REFUNDING_TEXT = "退款中";

}
