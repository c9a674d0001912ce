/*
 * Read-only line item of an order: the constructor stores twenty values, each has a getter, and
 * there are no setters or cross-checks. originalPrice and salePrice are doubles kept side by side,
 * count is a separate int, and nothing here multiplies or totals them. isHasInvoice is held per
 * item here, independently of Order's own isHasInvoice.
 */
package com.caldalix.salesandmarket.data.bean;

import com.caldalix.salesandmarket.util.constant.PayType;

public class OrderProduct {


    private int id;
    private String src;
    private String name;
    private double originalPrice;
    private double salePrice;
    private int count;
    private int year;
    /**
     * minQici and maxQici are strings, unlike the int year and period, and are stored as passed
     * with no ordering check between them.
     */
    private String minQici;
    private String maxQici;
    /**
     * goodsType is a string while producttypes and subType are ints; the three are stored
     * independently and none is derived from another.
     */
    private String goodsType;
    private int producttypes;
    private int productId;
    private int subType;
    private boolean isHasInvoice;
    private boolean isInDetail;
    private int period;
    private PayType paytype;
    private boolean isGiveToFriend;
    private boolean isGift;
    private int score;


    /**
     * Parameter order mirrors field order, so positional callers must keep all twenty in this
     * sequence. A null paytype is stored as given.
     */
    public OrderProduct(int id, String src, String name, double originalPrice, double salePrice, int count, int year, String minQici, String maxQici, String goodsType, int producttypes, int productId, int subType, boolean isHasInvoice, boolean isInDetail, int period, PayType paytype, boolean isGiveToFriend, boolean isGift, int score) {
        this.id = id;
        this.src = src;
        this.name = name;
        this.originalPrice = originalPrice;
        this.salePrice = salePrice;
        this.count = count;
        this.year = year;
        this.minQici = minQici;
        this.maxQici = maxQici;
        this.goodsType = goodsType;
        this.producttypes = producttypes;
        this.productId = productId;
        this.subType = subType;
        this.isHasInvoice = isHasInvoice;
        this.isInDetail = isInDetail;
        this.period = period;
        this.paytype = paytype;
        this.isGiveToFriend = isGiveToFriend;
        this.isGift = isGift;
        this.score = score;
    }


    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getName() {
        return name;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public int getCount() {
        return count;
    }

    public int getYear() {
        return year;
    }

    public String getMinQici() {
        return minQici;
    }

    public String getMaxQici() {
        return maxQici;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public int getProducttypes() {
        return producttypes;
    }

    public int getProductId() {
        return productId;
    }

    public int getSubType() {
        return subType;
    }

    public boolean isHasInvoice() {
        return isHasInvoice;
    }

    public boolean isInDetail() {
        return isInDetail;
    }

    public int getPeriod() {
        return period;
    }

    public PayType getPaytype() {
        return paytype;
    }

    public boolean isGiveToFriend() {
        return isGiveToFriend;
    }

    public boolean isGift() {
        return isGift;
    }

    public int getScore() {
        return score;
    }

}
