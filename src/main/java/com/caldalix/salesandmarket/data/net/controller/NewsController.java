/*
 * Holds the news controller's message paths, separate from AppNewsController, whose NAME is new
 * rather than news.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class NewsController {
    public static final String NAME = "news";

    public static final String ACTION_DELETE_MESSAGE = "news/delUsernews";

    public static final String ACTION_GET_LATEST_NEWS_COUNT = "news/getLatestNewsCount";

    public static final String ACTION_GET_MESSAGE_LIST = "news/getNewsList";
}
