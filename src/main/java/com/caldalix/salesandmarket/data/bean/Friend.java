package com.caldalix.salesandmarket.data.bean;

/**
 * A user who registered through the current user's share; time is the registration date and
 * source the registration channel.
 */
public class Friend {

    private String avatar;
    private String name;
    private String time;
    private String phone;
    private String source;

    public Friend(String avatar, String name, String time, String phone, String source) {
        this.avatar = avatar;
        this.name = name;
        this.time = time;
        this.phone = phone;
        this.source = source;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getPhone() {
        return phone;
    }

    public String getSource() {
        return source;
    }
}
