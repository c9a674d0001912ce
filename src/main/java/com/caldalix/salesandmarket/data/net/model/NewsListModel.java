/*
 * Holds title, picture URL, integer contentId and summary for one item.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 新闻资讯具体内容
 */

public class NewsListModel {
    public String title;
    public String picUrl;
    public int contentId;
    public String summary;
}
