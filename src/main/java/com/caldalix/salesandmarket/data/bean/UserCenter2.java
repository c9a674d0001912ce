/*
 * Read-only row data pairing an icon text and its float size with a label text, all fixed by the
 * constructor.
 */
package com.caldalix.salesandmarket.data.bean;

public class UserCenter2 {
    private String iconText;
    /**
     * The size is a float stored as given; no unit is applied here.
     */
    private float iconTextSize;
    private String text;

    public UserCenter2(String iconText, float iconTextSize, String text) {
        this.iconText = iconText;
        this.iconTextSize = iconTextSize;
        this.text = text;
    }

    public String getIconText() {
        return iconText;
    }

    public float getIconTextSize() {
        return iconTextSize;
    }

    public String getText() {
        return text;
    }
}
