/*
 * Holds one expert-category tab's id and label, fixed at construction, plus a selected flag that
 * callers toggle to mark which tab is current.
 */
package com.caldalix.salesandmarket.data.bean;

/**
 * An expert category tab; id 0 is "全部".
 */
public class ExpertAskTab {

    private int id;
    private String text;
    private boolean selected;

    public ExpertAskTab(int id, String text, boolean selected) {
        this.id = id;
        this.text = text;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
