/*
 * Course item type codes: demand course is 3, live course is 4.
 */
package com.caldalix.salesandmarket.util.constant;

public class PreciousType {
    public static final int DEMAND_COURSE = 3; //点播课程
    public static final int LIVE_COURSE = 4; //直播课程
}
