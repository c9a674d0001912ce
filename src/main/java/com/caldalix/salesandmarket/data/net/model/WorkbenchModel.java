/*
 * Holds summary figures for a user's workbench view: avatar, grade, money totals, work and live
 * counts, and names.
 */
package com.caldalix.salesandmarket.data.net.model;

public class WorkbenchModel {
    public String userUrl;
    public int vipGrade;
    public double sumMoney;
    public  double mothNowPrice;
    public int worksCount;
    public  int liveCount;
    public String nickName;
    public String realname;
}
