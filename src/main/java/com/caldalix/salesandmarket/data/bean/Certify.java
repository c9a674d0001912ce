/*
 * Row model for a certification form, where layoutType tells a list which of four row kinds to
 * draw. label and layoutType are fixed, while value and imgUrl are the only fields with setters,
 * so a form can update those in place.
 */
package com.caldalix.salesandmarket.data.bean;

/**
 * Certification form row; layoutType holds one of TYPE_LABEL_VALUE_ARROW to TYPE_BUTTON.
 */
public class Certify {
    public static final int TYPE_LABEL_VALUE_ARROW = 1;
    public static final int TYPE_LABEL_VALUE = 2;
    public static final int TYPE_UPLOAD_IMG = 3;
    public static final int TYPE_BUTTON = 4;

    /**
     * Not range-checked, so values outside 1 to 4 are stored as given.
     */
    private int layoutType;
    private String label;
    private String value;
    private String imgUrl;

    public Certify(int layoutType, String label, String value, String imgUrl) {
        this.layoutType = layoutType;
        this.label = label;
        this.value = value;
        this.imgUrl = imgUrl;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
