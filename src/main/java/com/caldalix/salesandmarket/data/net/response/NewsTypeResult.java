/*
 * Reads a reply carrying a list of news type models under data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.NewsTypeModel;

import java.util.List;

public class NewsTypeResult extends BaseResult {
    public List<NewsTypeModel> data;
}
