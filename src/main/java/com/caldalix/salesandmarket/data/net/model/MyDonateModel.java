/*
 * Donation record with amount as a double, remark, names, avatar URL and input date string.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 我的捐助记录
 */

public class MyDonateModel {

    public int id;
    public String nickName;
    public double money;
    public String remark;
    public String realname;
    public String userUrl;
    public String inputDate;
}
