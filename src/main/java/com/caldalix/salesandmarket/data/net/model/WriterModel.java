/*
 * Holds a writer's list entry: id, avatar, type, names, profile text and an ondemandCount.
 */
package com.caldalix.salesandmarket.data.net.model;

public class WriterModel {
    public int userId;
    public String userUrl;
    public int  userType;
    public String nickName;
    public String realname;
    public String synopsis;
    public int ondemandCount;
}
