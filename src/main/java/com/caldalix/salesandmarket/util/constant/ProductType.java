/*
 * Product kind codes that are powers of two: 1, 2, 4 and 8.
 */
package com.caldalix.salesandmarket.util.constant;

public class ProductType {
    public static final int PHYSICAL = 1; //实物
    public static final int PERIODICAL = 2; //刊物
    public static final int ON_DEMAND = 4; //点播
    public static final int STREAMING = 8; //直播
}
