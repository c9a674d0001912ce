/*
 * Read-only record of one reward entry holding id, src, name, time, comment and amount. The
 * constructor fixes each value and the getters return it unchanged.
 */
package com.caldalix.salesandmarket.data.bean;

public class RewardRecord
{
    private int id;
    private String src;
    private String name;
    /**
     * time is kept as the string given, so no date parsing or validation happens in this class.
     */
    private String time;
    private String comment;
    private double amount;

    public RewardRecord(int id, String src, String name, String time, String comment, double amount)
    {
        this.id = id;
        this.src = src;
        this.name = name;
        this.time = time;
        this.comment = comment;
        this.amount = amount;
    }

    public int getId()
    {
        return id;
    }

    public String getSrc()
    {
        return src;
    }

    public String getName()
    {
        return name;
    }

    public String getTime()
    {
        return time;
    }

    public String getComment()
    {
        return comment;
    }

    public double getAmount()
    {
        return amount;
    }
}
