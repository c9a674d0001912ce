/*
 * Message record with sender type and id, a type code, linked dataId and dataType, and text.
 */
package com.caldalix.salesandmarket.data.net.model;

public class MessageModel {
    public int fromUserType;
    public int fromUserId;
    public int type;
    public String realname;
    public String addTime;
    public int dataId;
    public int dataType;
    public int id;
    public String content;
    public String userurl;
}
