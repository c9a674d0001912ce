/*
 * Row model for a password-change form. layoutType selects an input, button or text row, and
 * inputType picks one of five input kinds for input rows. value is the only field that can change.
 */
package com.caldalix.salesandmarket.data.bean;

public class ChangePassword {
    public static final int TYPE_INPUT = 1;
    public static final int TYPE_BUTTON = 2;
    public static final int TYPE_TEXT = 3;

    /**
     * A separate numbering from the TYPE_ constants, though both start at 1; inputType is stored
     * without any check.
     */
    public static final int INPUT_TYPE_TEXT = 1;
    public static final int INPUT_TYPE_TEXT_PASSWORD = 2;
    public static final int INPUT_TYPE_NUMBER = 3;
    public static final int INPUT_TYPE_TEXT_EMAIL_ADDRESS = 4;
    public static final int INPUT_TYPE_PHONE = 5;

    private int layoutType;
    private String title;
    /**
     * Starts as an empty string, not null, so getValue returns null only if setValue was given
     * null.
     */
    private String value = "";
    private int inputType;

    public ChangePassword(int layoutType, String title, int inputType) {
        this.layoutType = layoutType;
        this.title = title;
        this.inputType = inputType;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getInputType() {
        return inputType;
    }
}
