/*
 * Read-only lesson detail with a title, play count, date and content, set once in the constructor.
 * date is a string kept exactly as passed, with no parsing.
 */
package com.caldalix.salesandmarket.data.bean;

public class LessonDetail {
    private String title;
    private int plays;
    private String date;
    private String content;

    public LessonDetail(String title, int plays, String date, String content) {
        this.title = title;
        this.plays = plays;
        this.date = date;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public int getPlays() {
        return plays;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
