package com.caldalix.salesandmarket.data.bean;

/**
 * layoutType should be TYPE_ICON or TYPE_VALUE, but it is not checked. content is the only field that
 * can change after construction.
 */
public class UserCenter1 {
    public static final int TYPE_ICON = 1;
    public static final int TYPE_VALUE = 2;

    private int layoutType;
    private int drawableId;
    private String title;
    private String content;
    private int textColor;

    public UserCenter1(int layoutType, int drawableId, String title, String content, int textColor) {
        this.layoutType = layoutType;
        this.drawableId = drawableId;
        this.title = title;
        this.content = content;
        this.textColor = textColor;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTextColor() {
        return textColor;
    }
}
