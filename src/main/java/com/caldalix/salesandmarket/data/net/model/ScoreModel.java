package com.caldalix.salesandmarket.data.net.model;

/**
 * Points log entry with amount as a double, time string and remark.
 */
public class ScoreModel {
    public double money;
    public String time;
    public int Id;
    public int status; // 1(获得) 0(减少)
    public String remark;
}
