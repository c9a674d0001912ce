/*
 * An immutable course record that keeps the eight values its constructor receives and exposes them
 * through getters. The constructor stores layoutType as given and does not limit it to TYPE_MORE
 * or TYPE_ARROW.
 */
package com.caldalix.salesandmarket.data.bean;

public class WriterCourse {

    /**
     * The constants define two layout values, but the constructor accepts any int, so callers must
     * pass one of these themselves.
     */
    public static final int TYPE_MORE = 1;
    public static final int TYPE_ARROW = 2;

    private int layoutType;
    private int id;
    private String title;
    private String src;
    private int followers;
    private int plays;
    private int lessons;
    private int classtype;

    public WriterCourse(int layoutType, int id, String title, String src, int followers, int plays, int lessons, int classtype) {
        this.layoutType = layoutType;
        this.id = id;
        this.title = title;
        this.src = src;
        this.followers = followers;
        this.plays = plays;
        this.lessons = lessons;
        this.classtype = classtype;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSrc() {
        return src;
    }

    public int getFollowers() {
        return followers;
    }

    public int getPlays() {
        return plays;
    }

    public int getLessons() {
        return lessons;
    }

    public int getClasstype() {
        return classtype;
    }
}
