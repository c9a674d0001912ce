/*
 * Read-only favourite paper entry with four constructor-set values and matching getters. version
 * is a string stored exactly as passed, with no parsing or checks.
 */
package com.caldalix.salesandmarket.data.bean;

public class FavoritePaper {
    private int id;
    private String src;
    private String title;
    private String version;

    public FavoritePaper(int id, String src, String title, String version) {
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
}
