/*
 * Persists listening progress through LitePal, with one column per field. A record is built
 * through setters. userId and date have no getters here, so Java code only writes them, and they
 * are read back only through database queries. currentPosition and duration use the same
 * milliseconds, so their ratio gives the share heard: 90000 of 180000 is half.
 */
package com.caldalix.salesandmarket.data.db;

import org.litepal.crud.DataSupport;

/**
 * One lesson a user has listened to, with where they stopped. There is one row per lesson and
 * user; date is the last time it was saved.
 */
public class PlayHistoryDb extends DataSupport {

    private int id;
    /**
     * The lesson id.
     */
    private int mId;
    private int userId;
    private int courseId;
    private String imgUrl;
    private String courseTitle;
    private String lessonTitle;
    /**
     * Milliseconds, like currentPosition.
     */
    private int duration;
    /**
     * Where playback stopped, in the same unit as duration.
     */
    private int currentPosition;
    private String audioUrl;
    private long date;

    public int getId() {
        return id;
    }

    public int getMId() {
        return mId;
    }

    public void setMId(int mId) {
        this.mId = mId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
