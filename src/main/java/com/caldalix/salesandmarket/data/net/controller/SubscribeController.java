/*
 * Holds the ondemand endpoint paths; the class name differs from NAME, and each ACTION literal
 * starts with ondemand and a slash.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class SubscribeController {

    public static final String NAME="ondemand";

    public static final String ACTION_GET_POSTAGE_BY_ON_DEMAND = "ondemand/getPostageByOndemand";

    public static final String ACTION_PAY = "ondemand/confirmPay";

    public static final String ACTION_SUBSCRIBE = "ondemand/buyOndemand";
}
