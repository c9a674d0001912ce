/*
 * Holds one payment option for a selection list. Only checked and amount can change after
 * construction.
 */
package com.caldalix.salesandmarket.data.bean;

/**
 * A payment method. paymentType: 1 balance, 2 WeChat, 3 Alipay. amount is the available balance,
 * only set for the balance method.
 */
public class Payment {

    private int id;
    /**
     * A byte is enough for the three type codes listed in the class comment.
     */
    private byte paymentType;
    private String title;
    private boolean checked;
    /**
     * Not taken by the constructor, so it reads 0.0 until setAmount is called.
     */
    private double amount;

    public Payment(int id, byte paymentType, String title, boolean checked) {
        this.id = id;
        this.paymentType = paymentType;
        this.title = title;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public byte getPaymentType() {
        return paymentType;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
