/*
 * Describes one row of a settings list: a layout type, a title, an optional string value and a
 * top-margin flag, all fixed after construction.
 */
package com.caldalix.salesandmarket.data.bean;

public class Setting
{
    /**
     * layoutType is meant to be one of these four codes, but the constructor accepts any int.
     */
    public static final int TYPE_ARROW = 1;
    public static final int TYPE_SWITCH = 2;
    public static final int TYPE_BUTTON = 3;
    public static final int TYPE_TEXT = 4;

    private int layoutType;
    private String title;
    private boolean hasTopMargin;
    private String value;

    public Setting(int layoutType, String title, boolean hasTopMargin, String value)
    {
        this.layoutType = layoutType;
        this.title = title;
        this.hasTopMargin = hasTopMargin;
        this.value = value;
    }

    public int getLayoutType()
    {
        return layoutType;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean hasTopMargin()
    {
        return hasTopMargin;
    }

    public String getValue()
    {
        return value;
    }
}
