/*
 * Reads news list models under data with a total page count.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.NewsListModel;

import java.util.List;

public class NewsListResult extends BaseResult {
    public int totalPage;
    public List<NewsListModel> data;
}
