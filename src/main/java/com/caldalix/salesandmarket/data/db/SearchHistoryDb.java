package com.caldalix.salesandmarket.data.db;

import org.litepal.crud.DataSupport;

/**
 * A search keyword, once per keyword; date is the last time it was searched.
 */
public class SearchHistoryDb extends DataSupport {

    private String title;
    private long date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
