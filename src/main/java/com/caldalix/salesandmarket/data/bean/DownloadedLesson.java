/*
 * Holds a finished download in public mutable fields that the constructor fills one to one.
 * duration, size and progress are kept as strings, so any number formatting happens before they
 * are stored here.
 */
package com.caldalix.salesandmarket.data.bean;

public class DownloadedLesson{
    public int id;
    public String imgUrl;
    public String title;
    public String duration;
    public String size;
    public String progress;
    public String downloadUrl;
    public int courseId;
    public int lessonId;



    public DownloadedLesson(int id, String imgUrl, String title, String duration, String size, String progress, String downloadUrl, int courseId, int lessonId) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
        this.duration = duration;
        this.size = size;
        this.progress = progress;
        this.downloadUrl = downloadUrl;
        this.courseId = courseId;
        this.lessonId = lessonId;
    }
}
