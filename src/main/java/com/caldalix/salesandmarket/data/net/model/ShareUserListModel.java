package com.caldalix.salesandmarket.data.net.model;

/**
 * Shared-user entry with source type, nickname, avatar, phone and registration date, all strings.
 */
public class ShareUserListModel {
    public String fromtype;
    public String nickName; // 微信昵称
    public String userUrl; // 用户头像
    public String telenumber; // 用户手机号
    public String registrationDate; // 注册时间
}
