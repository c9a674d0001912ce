/*
 * One wallet list row with a layoutType, a title and an amount; amount is the only value that can
 * change after construction.
 */
package com.caldalix.salesandmarket.data.bean;

public class Wallet
{
    /**
     * layoutType should be one of these codes; the constructor does not check it.
     */
    public static final int TYPE_CARD = 1;
    public static final int TYPE_ARROW = 2;

    private int layoutType;
    private double amount;
    private String title;

    public Wallet(int layoutType, double amount, String title)
    {
        this.layoutType = layoutType;
        this.amount = amount;
        this.title = title;
    }

    public int getLayoutType()
    {
        return layoutType;
    }

    public double getAmount()
    {
        return amount;
    }

    public void setAmount(double amount)
    {
        this.amount = amount;
    }

    public String getTitle()
    {
        return title;
    }
}
