/*
 * Integer coupon state codes starting at 1: available, used and expired.
 */
package com.caldalix.salesandmarket.util.constant;

public class CouponState {
    public static final int AVAILABLE = 1; //可使用
    public static final int USED= 2; //已使用
    public static final int EXPIRED= 3; //已过期
}
