/*
 * Magazine entry with period, year, sales, paper price and status and purchase codes.
 */
package com.caldalix.salesandmarket.data.net.model;

public class MagazineModel {
    public int id;
    public String name;
    public String picture;
    public String pname;
    public int period;
    public int year;
    public int sales;
    public double paperPrice;
    public int status; // 状态，1:不限、2:已结束、3:未开始

    /**
     * Held as a String here, while CollectionModel and PeriodicalDetailModel hold sumType as an
     * int.
     */
    public String sumType; // 期刊类型-1平常期刊,0专题，1搜索合集,2电子杂志分类

    public int isbuy;
}
