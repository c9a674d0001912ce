/*
 * Holds a lesson that is still downloading; the constructor sets only the display text and the
 * isDownloading flag.
 */
package com.caldalix.salesandmarket.data.bean;

public class DownloadingLesson  {
    public String imgUrl;
    public String title;
    public String duration;
    public boolean isDownloading;
    /**
     * Both sizes start at 0 and are only filled in by direct field writes.
     */
    public long downloadedSize;
    public long totalSize;

    public DownloadingLesson(String imgUrl, String title, String duration, boolean isDownloading) {
        this.imgUrl = imgUrl;
        this.title = title;
        this.duration = duration;
        this.isDownloading = isDownloading;
    }

}
