/*
 * Maps one downloaded lesson to a LitePal table row. Each field becomes a column, and saving or
 * querying goes through the inherited DataSupport methods. Every field except id has a getter and
 * a setter, so a record is filled field by field before it is saved.
 */
package com.caldalix.salesandmarket.data.db;

import org.litepal.crud.DataSupport;

/**
 * A lesson whose audio has been downloaded; the file lies at DownloadUtil.getLessonFilePath
 * (audioUrl, courseId, lessonId).
 */
public class DownloadedLessonDb extends DataSupport {

    /**
     * The row key, managed by LitePal. There is no setter here, so it is not assigned by
     * application code.
     */
    private int id;
    private int lessonId;
    private int courseId;
    /**
     * The course image and titles are stored with each row, so a row holds everything needed to
     * show it without another lookup.
     */
    private String imgUrl;
    private String courseTitle;
    private String lessonTitle;
    /**
     * As the lesson list shows it, e.g. "5:7".
     */
    private String duration;
    private String audioUrl;

    public int getId() {
        return id;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public String getLessonTitle() {
        return lessonTitle;
    }

    public void setLessonTitle(String lessonTitle) {
        this.lessonTitle = lessonTitle;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
