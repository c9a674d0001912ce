package com.caldalix.salesandmarket.data.net.model;

/**
 * Holds one banner entry: an integer id, image URL and link URL.
 */
public class BannerModel {
    public int aDID;
    public String imgUrl;
    public String linkUrl;
}
