/*
 * Read-only model of a periodical line on the order-confirmation screen. It carries the product,
 * its two prices, count, pay type, score and the gifts attached to it. Every value comes in
 * through the constructor and goes out only through getters.
 */
package com.caldalix.salesandmarket.data.bean;

import com.caldalix.salesandmarket.util.constant.PayType;

import java.util.List;

public class ConfirmPeriodicalProduct {

    private String names;
    private int productid;
    /**
     * buyprice and price are stored separately; nothing here checks that they agree or multiplies
     * either by count.
     */
    private double buyprice;
    private String productpic;
    private double price;
    private int count;
    private String productname;
    private int id;
    private String desc;
    private int producttype;
    /**
     * There is no setPayType, unlike ConfirmOrderProduct, so the pay type is fixed once the object
     * is built.
     */
    private PayType payType;
    private int score;
    /**
     * The list passed in, not a copy, so later changes made by the caller show through
     * getGiftList; a null argument stays null.
     */
    private List<ConfirmPeriodicalProductGift> giftList;

    /**
     * @param names 期刊名称
     * @param productid 产品Id
     * @param buyprice 单本最终价格
     * @param productpic 产品缩略图
     * @param price 价格
     * @param count 产品数量
     * @param productname 产品类型名称
     * @param id 自增Id
     * @param desc 说明
     * @param producttype 产品类型
     * @param giftList 赠品列表
     * @param payType 支付类型
     * @param score 积分数
     */
    public ConfirmPeriodicalProduct(String names, int productid, double buyprice, String productpic, double price, int count, String productname, int id, String desc, int producttype, List<ConfirmPeriodicalProductGift> giftList, PayType payType, int score) {
        this.names = names;
        this.productid = productid;
        this.buyprice = buyprice;
        this.productpic = productpic;
        this.price = price;
        this.count = count;
        this.productname = productname;
        this.id = id;
        this.desc = desc;
        this.producttype = producttype;
        this.payType = payType;
        this.score = score;
        this.giftList = giftList;
    }

    public String getNames() {
        return names;
    }

    public int getProductid() {
        return productid;
    }

    public double getBuyprice() {
        return buyprice;
    }

    public String getProductpic() {
        return productpic;
    }

    public double getPrice() {
        return price;
    }

    public int getCount() {
        return count;
    }

    public String getProductname() {
        return productname;
    }

    public int getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public int getProducttype() {
        return producttype;
    }

    public List<ConfirmPeriodicalProductGift> getGiftList() {
        return giftList;
    }

    public PayType getPayType() {
        return payType;
    }

    public int getScore() {
        return score;
    }
}
