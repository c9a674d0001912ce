/*
 * Carries one periodical's id, title, name and image URL in public fields that the constructor
 * fills.
 */
package com.caldalix.salesandmarket.data.bean;

public class ListeningPeriodical {

    public int id;
    public String title;
    public String name;
    public String imgUrl;

    public ListeningPeriodical(int id, String title, String name, String imgUrl) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.imgUrl = imgUrl;
    }
}
