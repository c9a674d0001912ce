/*
 * Favourite entry holding its own id, a separate favoriteId, year, picture, name and description.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 我的收藏模型
 */

public class FavoriteModel {
    public int id;
    public int year;
    public int favoriteId;
    public String picture;
    public String bookName;
    public String describes; // 描述
}
