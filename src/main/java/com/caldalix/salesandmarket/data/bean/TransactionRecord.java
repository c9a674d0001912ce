/*
 * Read-only record of one transaction: id, types text, amount, number, time, a profit flag, a
 * payment status and iosType, all fixed by the constructor.
 */
package com.caldalix.salesandmarket.data.bean;

public class TransactionRecord {
    private int id;
    private String types;
    private double amount;
    private String no;
    private String time;
    /**
     * isProfit is passed in rather than taken from the sign of amount, so this class does not tie
     * the two together.
     */
    private boolean isProfit;
    private int payStatus;//支付状态
    /**
     * Stored as the raw int given; this class attaches no meaning to its values.
     */
    private int iosType;

    public TransactionRecord(int id, String types, double amount, String no, String time, boolean isProfit,int payStatus,int iosType) {
        this.id = id;
        this.types = types;
        this.amount = amount;
        this.no = no;
        this.time = time;
        this.isProfit = isProfit;
        this.payStatus = payStatus;
        this.iosType = iosType;
    }

    public int getId() {
        return id;
    }

    public String getTypes() {
        return types;
    }

    public double getAmount() {
        return amount;
    }

    public String getNo() {
        return no;
    }

    public String getTime() {
        return time;
    }

    public boolean isProfit() {
        return isProfit;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public int getIosType() {
        return iosType;
    }
}
