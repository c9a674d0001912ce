/*
 * Sort order codes 1 to 5: time, hotness, sales, page and price.
 */
package com.caldalix.salesandmarket.util.constant;

public class SortType {
    public static final int TIME = 1;
    public static final int HOTNESS = 2;
    public static final int SALES = 3;
    public static final int PAGE = 4;
    public static final int PRICE = 5;
}
