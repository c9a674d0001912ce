package com.caldalix.salesandmarket.data.bean;

/**
 * One recorded segment of a live course (第1段, 第2段, ...) and its video address.
 */
public class StreamingPlayback {

    private boolean selected;
    private String title;
    private String videoUrl;

    public StreamingPlayback(boolean selected, String title, String videoUrl) {
        this.selected = selected;
        this.title = title;
        this.videoUrl = videoUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
