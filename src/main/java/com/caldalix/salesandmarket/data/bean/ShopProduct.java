package com.caldalix.salesandmarket.data.bean;

import com.caldalix.salesandmarket.util.constant.PayType;

/**
 * Read-only after construction. price is a double while score is an int; the two are stored
 * separately and neither is derived from the other.
 */
public class ShopProduct {

    private String img;
    private String title;
    private double price;
    private int soldCount;
    private int id;
    /**
     * payType is stored as passed, without a null check.
     */
    private PayType payType;
    //供应商
    private String provider;
    //商品设置积分抵扣人民币
    private int score;


    public ShopProduct(String img, String title, double price, int soldCount, int id, PayType payType, String provider, int score) {
        this.img = img;
        this.title = title;
        this.price = price;
        this.soldCount = soldCount;
        this.id = id;
        this.payType = payType;
        this.provider = provider;
        this.score = score;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public double getPrice() {
        return price;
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

    public int getScore() {
        return score;
    }
}
