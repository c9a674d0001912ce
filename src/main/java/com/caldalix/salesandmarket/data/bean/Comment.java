package com.caldalix.salesandmarket.data.bean;

/**
 * A reply under a comment. name is the poster, time the posting date as the server sends it.
 */
public class Comment {

    private int id;
    private String src;
    private String name;
    private String content;
    private String time;

    public Comment(int id, String src, String name, String content, String time) {
        this.id = id;
        this.src = src;
        this.name = name;
        this.content = content;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
