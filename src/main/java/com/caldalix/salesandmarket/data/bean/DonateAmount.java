package com.caldalix.salesandmarket.data.bean;

/**
 * One amount choice in yuan; an amount of 0 stands for "other amount", typed in by the user.
 */
public class DonateAmount {

    private int amount;
    private boolean selected;

    public DonateAmount(int amount, boolean selected) {
        this.amount = amount;
        this.selected = selected;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
