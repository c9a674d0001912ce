/*
 * Plain data holder for one play-history entry. It is filled by a ten-argument constructor and
 * then read or changed through its public fields, as there are no getters or setters.
 */
package com.caldalix.salesandmarket.data.bean;

public class PlayHistory
{
    public int id;
    public String imgUrl;
    public int courseId;
    public String courseTitle;
    public String lessonTitle;
    public String clock;
    public int hasPlayedPercent;
    public int hasPlayedProgress;
    /**
     * dbId is kept apart from id and nothing here links the two. hasPlayedPercent and
     * hasPlayedProgress are likewise stored as given, with neither computed from the other.
     */
    public int dbId;
    public String audioUrl;

    public PlayHistory(int id, String imgUrl, int courseId, String courseTitle, String lessonTitle, String clock, int hasPlayedPercent, int hasPlayedProgress, int dbId, String audioUrl)
    {
        this.id = id;
        this.imgUrl = imgUrl;
        this.courseId = courseId;
        this.courseTitle = courseTitle;
        this.lessonTitle = lessonTitle;
        this.clock = clock;
        this.hasPlayedPercent = hasPlayedPercent;
        this.hasPlayedProgress = hasPlayedProgress;
        this.dbId = dbId;
        this.audioUrl = audioUrl;
    }
}
