package com.caldalix.salesandmarket.data.bean;

/**
 * A periodical issue (期) the user can tick when adding to the cart; unchecked at first.
 */
public class Period {

    private int id;
    private boolean checked;

    public Period(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
