/*
 * Periodical entry with publisher id and name, year, paper and e-book prices, sales, and status,
 * isTop and isbuy integer codes.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 全部期刊模型
 */

public class MagazinesByIdModel {
    public String name;
    public String picture;
    public String pictureUrl;
    public int publishId;
    public String publishName;
    public int year;
    public double paperPrice;
    public int sales;
    public int status; // 状态：1：未开始，2：募集中，3：已结束
    public double ebookPrice;
    public int id;
    public String pname;
    public int isTop; // 0 默认 1 已预约
    public int isbuy; // 0:未购买，1：电子版已购买,2:纸质版已购买,3:纸质版和电子版都已购买
}
