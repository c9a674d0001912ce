/*
 * Delivery state codes numbered 0 to 3, each with a matching Chinese display label.
 */
package com.caldalix.salesandmarket.util.constant;

public class DeliveryStatus {

    public static final int UNSHIPPED = 0; //未发货
    public static final int SHIPPED= 1; //已发货
    public static final int PART_SHIPPED= 2; //部分发货
    public static final int DELIVERED= 3; //已完成

    /**
     * Each label pairs by name with a code above, so UNSHIPPED (0) shows as UNSHIPPED_TEXT.
     * OrderStatus.DELIVERED is 4, while DELIVERED here is 3.
     */
    public static final String UNSHIPPED_TEXT = "未发货"; //未发货
    public static final String SHIPPED_TEXT= "已发货"; //已发货
    public static final String PART_SHIPPED_TEXT= "部分发货"; //部分发货
    public static final String DELIVERED_TEXT= "已完成"; //已完成
}
