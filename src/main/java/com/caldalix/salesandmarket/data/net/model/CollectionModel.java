/*
 * Collection entry with separate paper and e-book prices; ebook, sumType and isSalePaper are
 * integer codes, not booleans.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 期刊合集(我的收藏)
 */

public class CollectionModel {
    public int id;
    public String picture;
    public String name;
    public String desc;
    public double paperPrice;
    public double ebookPrice;
    public int ebook; // 是否是电子杂志
    public int sumType; // -1平常期刊,0专题，1搜索合集，2电子杂志分类
    public int isSalePaper; // 0不可以订阅（已售）；1可订阅
}
