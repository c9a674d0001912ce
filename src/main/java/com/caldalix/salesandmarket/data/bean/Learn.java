/*
 * Row for a learning list that implements MultiItemEntity; getItemType returns layoutType, which
 * is expected to be LAYOUT_SUMMARY or LAYOUT_COURSE.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Learn implements MultiItemEntity{
    public static final int LAYOUT_SUMMARY = 1;
    public static final int LAYOUT_COURSE = 2;

    /**
     * Each text field defaults to an empty string, so a row built with the one-argument
     * constructor returns "" rather than null from its getters.
     */
    private String time = "";
    private String src = "";
    private String courseType = "";
    private String courseTitle = "";
    private String content = "";
    private String duration = "";
    private int layoutType;

    public Learn(int layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * Overwrites every default, so passing null here replaces the empty-string default with null.
     */
    public Learn(int layoutType, String time, String src, String courseType, String courseTitle, String content, String duration) {
        this.layoutType = layoutType;
        this.time = time;
        this.src = src;
        this.courseType = courseType;
        this.courseTitle = courseTitle;
        this.content = content;
        this.duration = duration;
    }

    /**
     * Returns the same value as getItemType.
     */
    public int getLayoutType() {
        return layoutType;
    }

    public String getTime() {
        return time;
    }

    public String getSrc() {
        return src;
    }

    public String getCourseType() {
        return courseType;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public String getContent() {
        return content;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public int getItemType() {
        return layoutType;
    }
}
