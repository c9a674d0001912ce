/*
 * Pairs a category name with its integer catId; both are public fields.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 新闻资讯分类类型
 */

public class NewsTypeModel {
    public String catName;
    public int catId;
}
