package com.caldalix.salesandmarket.data.net.model;

/**
 * Gift entry whose startTime and endTime are longs, unlike the string dates elsewhere.
 */
public class BuySendModel {
    public long startTime;
    public long endTime;
    public String remark;
    public String name;
    public int isFree; // 0：收费，1：免费
    public int id;
}
