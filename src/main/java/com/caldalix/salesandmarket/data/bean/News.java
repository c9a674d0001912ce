/*
 * Holds one news item's id, image URL, title and summary, all fixed at construction. NewsAdapter2
 * shows them and forwards the id and URL to the detail screen.
 */
package com.caldalix.salesandmarket.data.bean;

public class News {

    private int id;
    private String imgUrl;
    private String title;
    private String summary;

    public News(int id, String imgUrl, String title, String summary) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.title = title;
        this.summary = summary;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }
}
