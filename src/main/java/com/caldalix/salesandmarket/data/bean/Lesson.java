/*
 * Model for one lesson in a course list, holding display text, play and comment counts, a video
 * URL and live-session fields. The constructor fixes fifteen values. Only title and the selection
 * flag can change afterwards, through setTitle and setSelected. Unlike the row models beside it,
 * this class does not implement MultiItemEntity, so layoutType is read through getLayoutType
 * rather than getItemType.
 */
package com.caldalix.salesandmarket.data.bean;

public class Lesson {

    /**
     * Values meant for layoutType; the constructor stores whatever int it is given without
     * checking it against these.
     */
    public static final int TYPE_TOGGLE = 1;
    public static final int TYPE_NORMAL = 2;

    private int id;
    private String src;
    private String title;
    private int hits;
    private String duration;
    private String videoUrl;
    private boolean isAudition;
    /**
     * The constructor does not set this, so every new Lesson starts unselected (false) until
     * setSelected is called.
     */
    private boolean isSelected;
    private int layoutType;
    private int courseType;
    private int commentCount;
    private int courseId;
    /**
     * startTime, endTime, vcloudChannel and liveStatus are all kept as raw strings; nothing here
     * parses or compares them.
     */
    private String startTime;
    private String endTime;
    private String vcloudChannel;
    private String liveStatus;


    public Lesson(int layoutType ,int id, String src, String title, int hits, String duration, String videoUrl, boolean isAudition, int courseType, int commentCount, int courseId, String startTime, String endTime, String vcloudChannel, String liveStatus) {
        this.layoutType = layoutType;
        this.id = id;
        this.src = src;
        this.title = title;
        this.hits = hits;
        this.duration = duration;
        this.videoUrl = videoUrl;
        this.isAudition = isAudition;
        this.courseType = courseType;
        this.commentCount = commentCount;
        this.courseId = courseId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.vcloudChannel = vcloudChannel;
        this.liveStatus = liveStatus;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Apart from setSelected this is the only setter, so a lesson's title can be replaced after
     * construction while every other value stays fixed.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public int getHits() {
        return hits;
    }

    public String getDuration() {
        return duration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isAudition() {
        return isAudition;
    }

    public int getCourseType() {
        return courseType;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getVcloudChannel() {
        return vcloudChannel;
    }

    public String getLiveStatus() {
        return liveStatus;
    }
}
