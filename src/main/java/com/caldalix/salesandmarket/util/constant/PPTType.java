/*
 * Integer PPT category codes spanning 39 to 43, declared out of numeric order.
 */
package com.caldalix.salesandmarket.util.constant;

public class PPTType {
    public static final int PRICE = 40;
    public static final int CHANNEL = 41;
    public static final int BRAND = 43;
    public static final int PROMOTION = 42;
    public static final int PRODUCT = 39;
}
