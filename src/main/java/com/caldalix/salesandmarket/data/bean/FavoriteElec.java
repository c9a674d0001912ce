/*
 * Read-only favourite entry with four constructor-set values and a getter for each. followers is a
 * plain int count that nothing here updates.
 */
package com.caldalix.salesandmarket.data.bean;

public class FavoriteElec {
    private int id;
    private String src;
    private String title;
    private int followers;


    public FavoriteElec(int id, String src, String title, int followers) {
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
