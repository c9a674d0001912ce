/*
 * Banner entry with an image source, caption text and link URL, all fixed in the constructor and
 * read through getters.
 */
package com.caldalix.salesandmarket.data.bean;

public class Banner {

    private String src;
    private String text;
    private String linkUrl;

    public Banner(String src, String text, String linkUrl) {
        this.src = src;
        this.text = text;
        this.linkUrl = linkUrl;
    }

    public String getSrc() {
        return src;
    }

    public String getText() {
        return text;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
