/*
 * Indicator colors for the normal and the highlighted state, each packed into one int.
 */
package com.caldalix.salesandmarket.util.constant;

public class MyColors {
    public static final int INDICATOR_NORMAL= 0xFF000000;
    public static final int INDICATOR_HIGHLIGHT= 0xFFDD9141;
}
