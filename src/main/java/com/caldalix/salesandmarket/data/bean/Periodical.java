/*
 * Read-only record of a periodical's id, src, title and version: the constructor sets them once
 * and the getters only return them, since there are no setters.
 */
package com.caldalix.salesandmarket.data.bean;

public class Periodical {
    private int id;
    private String src;
    private String title;
    private String version;
    private double price;

    public Periodical(int id, String src, String title, String version) {
        this.id = id;
        this.src = src;
        this.title = title;
        this.version = version;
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

    public String getVersion() {
        return version;
    }

    public double getPrice() {
        return price;
    }
}
