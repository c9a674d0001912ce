/*
 * Course row for a home list, with fourteen values set by the constructor and read back through
 * getters; the class has no setters. It implements MultiItemEntity, so a multi-item adapter from
 * that library calls getItemType to pick the row layout. That method returns layoutId, which is
 * expected to be LAYOUT_NORMAL or LAYOUT_TEXT.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.salesandmarket.util.constant.PayType;

public class DemandCourseHome implements MultiItemEntity {
    /**
     * Row-type codes meant for layoutId; nothing checks that the value passed in is one of them.
     */
    public static final int LAYOUT_NORMAL = 1;
    public static final int LAYOUT_TEXT = 2;

    private int id;
    private String src;
    private String title;
    private String name;
    /**
     * price and originalPrice are separate doubles; nothing here compares them or checks that one
     * is below the other.
     */
    private double price;
    private double originalPrice;
    private String intro;
    private int followers;
    private boolean isSubscribed;
    private int layoutId;
    private int teacherId;
    private boolean isCollection;
    private PayType payType;
    private int score;

    /**
     * Argument order differs from field order: layoutId comes first and followers sits between
     * name and price. Positional callers must match this signature exactly, and no argument is
     * validated.
     */
    public DemandCourseHome(int layoutId, int id, String src, String title, String name, int followers, double price, double originalPrice, String intro, boolean isSubscribed, int teacherId, boolean isCollection, PayType payType, int score) {
        this.layoutId = layoutId;
        this.id = id;
        this.src = src;
        this.title = title;
        this.name = name;
        this.followers = followers;
        this.price = price;
        this.originalPrice = originalPrice;
        this.intro = intro;
        this.isSubscribed = isSubscribed;
        this.teacherId = teacherId;
        this.isCollection = isCollection;
        this.payType = payType;
        this.score = score;
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public String getIntro() {
        return intro;
    }

    public int getFollowers() {
        return followers;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public boolean isCollection() {
        return isCollection;
    }

    /**
     * Returns layoutId exactly as passed, so any other int reaches the adapter unchanged.
     */
    @Override
    public int getItemType() {
        return layoutId;
    }

    public PayType getPayType() {
        return payType;
    }

    public int getScore() {
        return score;
    }
}
