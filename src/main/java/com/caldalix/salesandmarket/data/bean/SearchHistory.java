/*
 * Holds one search history entry as a single public title string.
 */
package com.caldalix.salesandmarket.data.bean;

public class SearchHistory
{
    public String title;

    public SearchHistory(String title)
    {
        this.title = title;
    }
}
