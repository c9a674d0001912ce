package com.caldalix.salesandmarket.data.net.model;

/**
 * Transaction line with amount, time, number and type codes; it also repeats incomeTotal,
 * consumTotal and failMoney, which TransactionRecordMonthModel holds too.
 */
public class TransactionRecordModel {

    public double money;
    public String time;
    public String num; // 交易单号
    public int Id;
    public int iostype;

    public int userId;
    public double incomeTotal;
    public double consumTotal;
    public double failMoney;
    public int paystatus;
    public int status;
    public String types;
}
