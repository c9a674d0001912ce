/*
 * Goods detail with title, names, provider, price fields and a list of image URLs; imgUrls stays
 * null until assigned.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class GoodsDetailModel {
    public String title;
    public String picUrl;
    public String introduce;
    public String name;
    public String provider;
    public int studentNum;
    public int paytype; // 价格类型，  0免费，  1付费，  2积分
    public double presentPrice; // 现价(元)或者积分
    public int jifen; // 积分价格

    public List<String> imgUrls;

}
