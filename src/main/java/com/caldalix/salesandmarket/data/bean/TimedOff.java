package com.caldalix.salesandmarket.data.bean;

/**
 * A sleep-timer choice in the settings list; the checked one is active.
 */
public class TimedOff {

    private String text;
    private boolean checked;

    public TimedOff(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
