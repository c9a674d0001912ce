/*
 * Holds the news-content, news-list and news-type paths; NAME here is new, not news, which
 * NewsController uses.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class AppNewsController {

    public static final String NAME = "new";

    public static final String ACTION_NEWS_CONTENT = "new/selNewsContent";

    public static final String ACTION_NEWS_LIST = "new/newsList";

    public static final String ACTION_NEWS_TYPE = "new/newsType";
}
