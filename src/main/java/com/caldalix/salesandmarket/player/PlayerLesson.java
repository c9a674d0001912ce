/*
 * Plain holder for one lesson's id, display name and audio URL, set through the constructor but
 * left publicly mutable.
 */
package com.caldalix.salesandmarket.player;

public class PlayerLesson {
    public int lessonId;
    public String lessonName;
    public String audioUrl;

    public PlayerLesson(int lessonId, String lessonName, String audioUrl) {
        this.lessonId = lessonId;
        this.lessonName = lessonName;
        this.audioUrl = audioUrl;
    }
}
