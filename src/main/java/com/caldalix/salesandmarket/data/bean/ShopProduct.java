package com.caldalix.salesandmarket.data.bean;

import com.caldalix.salesandmarket.util.constant.PayType;

/**
 * Read-only after construction. score is a double while score2 is an int; the two are stored
 * separately and neither is derived from the other.
 */
public class ShopProduct {

    private String img;
    private String title;
    private double score;
    private int soldCount;
    private int id;
    /**
     * payType is stored as passed, without a null check.
     */
    private PayType payType;
    //供应商
    private String provider;
    //商品设置积分抵扣人民币
    private int score2;


    public ShopProduct(String img, String title, double score, int soldCount, int id, PayType payType, String provider, int score2) {
        this.img = img;
        this.title = title;
        this.score = score;
        this.soldCount = soldCount;
        this.id = id;
        this.payType = payType;
        this.provider = provider;
        this.score2 = score2;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public double getScore() {
        return score;
    }

    public int getSoldCount() {
        return soldCount;
    }

    public int getId() {
        return id;
    }

    public PayType getPayType() {
        return payType;
    }

    public String getProvider() {
        return provider;
    }

    public int getScore2() {
        return score2;
    }
}
