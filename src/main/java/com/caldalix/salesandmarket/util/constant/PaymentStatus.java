/*
 * Payment codes starting at 0, each with a display text. UNPAID is 0 here but 1 in OrderStatus.
 */
package com.caldalix.salesandmarket.util.constant;

public class PaymentStatus {
    public static final int UNPAID = 0; //未支付
    public static final int PAID = 1; //已支付
    public static final int CANCELED = 2; //已取消


    public static final String UNPAID_TEXT = "未支付";
    public static final String PAID_TEXT = "已支付";
    public static final String CANCELED_TEXT = "已取消";
}
