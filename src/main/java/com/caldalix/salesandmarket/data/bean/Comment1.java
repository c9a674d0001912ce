package com.caldalix.salesandmarket.data.bean;

import java.util.List;

/**
 * A top-level comment with its replies. The list stays null until setList is called.
 */
public class Comment1 extends Comment {

    private List<Comment> list;

    public Comment1(int id, String src, String name, String content, String time) {
        super(id, src, name, content, time);
    }

    public List<Comment> getList() {
        return list;
    }

    public void setList(List<Comment> list) {
        this.list = list;
    }
}
