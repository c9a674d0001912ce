/*
 * Subscription result; paylogId is a String here, while the order models hold payLogId as an int.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 课程订阅解析模型
 */

public class SubscribeModel {
    public int isSum;
    public String paylogId;
    public boolean success;
    public double presentPrice;
    public String name;
    public double totalPrice;
    public double originalPrice;
    public String picUrl;
}
