/*
 * Follow or like record; dataType and favoriteType are integer codes, and addTime is a string.
 */
package com.caldalix.salesandmarket.data.net.model;

public class FollowModel {
    public String userUrl;
    public int userId;
    public String name;
    public int id;
    public String addTime;
    public int dataType; // 0 ：用户关注  1：老师关注
    public int favoriteType; // 0 ： 关注  1：喜欢
}
