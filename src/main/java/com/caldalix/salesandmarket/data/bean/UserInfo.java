/*
 * One row of a user info form: a layoutType chosen from the constants below, a title, a text
 * value, a src and a top-margin flag. Only value and src can change after construction, through
 * their setters.
 */
package com.caldalix.salesandmarket.data.bean;

public class UserInfo
{
    //1：头像; 2-3 各种input
    public static final int TYPE_AVATAR = 1;
    /**
     * As with TYPE_AVATAR, these codes are not checked; the constructor stores any int as
     * layoutType.
     */
    public static final int TYPE_TEXT_INPUT = 2;
    public static final int TYPE_TEXT_AREA = 3;

    private int layoutType;
    private String title;
    private String value;
    private String src;
    private boolean hasTopMargin;

    public UserInfo(int layoutType, String title, String value, String src, boolean hasTopMargin)
    {
        this.layoutType = layoutType;
        this.title = title;
        this.value = value;
        this.src = src;
        this.hasTopMargin = hasTopMargin;
    }

    public int getLayoutType()
    {
        return layoutType;
    }

    public String getTitle()
    {
        return title;
    }

    public String getValue()
    {
        return value;
    }

    public String getSrc()
    {
        return src;
    }

    public boolean hasTopMargin()
    {
        return hasTopMargin;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setSrc(String src)
    {
        this.src = src;
    }
}
