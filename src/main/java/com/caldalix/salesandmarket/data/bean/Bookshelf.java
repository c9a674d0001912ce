/*
 * Bookshelf entry with id, image source, title and follower count, each fixed at construction and
 * exposed by a getter.
 */
package com.caldalix.salesandmarket.data.bean;

public class Bookshelf {

    private int id;
    private String src;
    private String title;
    private int followers;


    public Bookshelf(int id, String src, String title, int followers) {
        this.id = id;
        this.src = src;
        this.title = title;
        this.followers = followers;
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    public int getFollowers() {
        return followers;
    }
}
