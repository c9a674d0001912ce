package com.caldalix.salesandmarket.data.bean;

/**
 * One periodical of a collection; src is the cover image URL.
 */
public class MyPreciousPeriodicalCollectionItem {

    public int id;
    public String src;
    public String title;
    public String name;

    public MyPreciousPeriodicalCollectionItem(int id, String src, String title, String name) {
        this.id = id;
        this.src = src;
        this.title = title;
        this.name = name;
    }
}
