/*
 * Magazine row implementing MultiItemEntity, where getItemType returns layoutId (LAYOUT_NORMAL or
 * LAYOUT_TEXT). The constructor stores twelve values and derives a thirteenth, isCollection, from
 * the collection string; there are no setters.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Magazine implements MultiItemEntity {
    public static final int LAYOUT_NORMAL = 1;
    public static final int LAYOUT_TEXT = 2;

    private int id;
    private String src;
    private String text;
    private boolean isBought;
    private boolean isHasEVersion;
    private int periodId;
    private boolean isCollection;
    /**
     * Raw collection value as received. isCollection is computed from it once, and since neither
     * field has a setter the two cannot drift apart.
     */
    private String collection;
    private String textVersion;
    private int year;
    private double price;
    private int people;
    private int layoutId;

    /**
     * Argument order puts layoutId first and collection right after periodId; no argument is
     * checked.
     */
    public Magazine(int layoutId, int id, String src, String text, boolean isBought, boolean isHasEVersion, int periodId, String collection, String textVersion, int year, double price, int people) {
        this.layoutId = layoutId;
        this.id = id;
        this.src = src;
        this.text = text;
        this.isBought = isBought;
        this.isHasEVersion = isHasEVersion;
        this.periodId = periodId;
        this.collection = collection;
        // Any value other than exactly "0" counts as collected. "0" gives false and "1" gives
        // true. null also gives true, because "0".equals(null) is false.
        this.isCollection = !"0".equals(collection);
        this.textVersion = textVersion;
        this.year = year;
        this.price = price;
        this.people = people;
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getText() {
        return text;
    }

    public boolean isBought() {
        return isBought;
    }

    public boolean isHasEVersion() {
        return isHasEVersion;
    }

    public int getPeriodId() {
        return periodId;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public String getCollection() {
        return collection;
    }

    public String getTextVersion() {
        return textVersion;
    }

    public int getYear() {
        return year;
    }

    public double getPrice() {
        return price;
    }

    public int getPeople() {
        return people;
    }

    @Override
    public int getItemType() {
        return layoutId;
    }
}
