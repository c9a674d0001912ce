/*
 * Row for a notes list implementing MultiItemEntity; getItemType and getLayoutType both return
 * layoutType, which is expected to be TYPE_HEADER or TYPE_NORMAL. One constructor fills every
 * field and the other sets only the layout type.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Note implements MultiItemEntity {

    public static final int TYPE_HEADER = 1;
    public static final int TYPE_NORMAL = 2;

    /**
     * duration, notes and streak share the class with per-note fields such as title and lessonId,
     * and the full constructor takes them all together.
     */
    private double duration;
    private int notes;
    private int streak;
    private String src;
    private String title;
    private String content;
    private String time;
    private int id;
    private int lessonId;
    private int courseId;
    private int layoutType;


    public Note(int layoutType, double duration, int notes, int streak, String src, String title, String content, String time, int id, int lessonId, int courseId) {
        this.layoutType = layoutType;
        this.duration = duration;
        this.notes = notes;
        this.streak = streak;
        this.src = src;
        this.title = title;
        this.content = content;
        this.time = time;
        this.id = id;
        this.lessonId = lessonId;
        this.courseId = courseId;
    }

    /**
     * Leaves every other field at its Java default: 0 for the ints, 0.0 for duration and null for
     * the strings. The text getters on such a row therefore return null.
     */
    public Note(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public double getDuration() {
        return duration;
    }

    public int getNotes() {
        return notes;
    }

    public int getStreak() {
        return streak;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public int getId() {
        return id;
    }

    public int getLessonId() {
        return lessonId;
    }

    public int getCourseId() {
        return courseId;
    }

    @Override
    public int getItemType() {
        return layoutType;
    }
}
