/*
 * One line of an order-confirmation list, drawn as a product row or a gift row depending on
 * layoutId through getItemType. It carries both a price and a buyprice, plus a PayType and a
 * score. payType is the only private field with a setter, so the payment choice can be switched
 * after construction while the other private fields stay fixed.
 */
package com.caldalix.salesandmarket.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.caldalix.salesandmarket.util.constant.PayType;

public class ConfirmOrderProduct implements MultiItemEntity {

    public static final int LAYOUT_PRODUCT = 1;
    public static final int LAYOUT_GIFT = 2;


    /**
     * Public, unlike the other fields; assigning it directly changes the row type getItemType
     * reports.
     */
    public int layoutId;
    private String names;
    private int productid;
    /**
     * The two prices are stored apart, and this class computes no total from them or from count.
     */
    private double buyprice;
    private String productpic;
    private double price;
    private int count;
    private String productname;
    private int id;
    private String desc;
    private int producttype;
    private PayType payType;
    /**
     * An int, so fractional amounts must be converted before construction, for example by
     * CartProduct2.determineScore, which truncates 12.9 to 12.
     */
    private int score;

    public ConfirmOrderProduct(int layoutId, String names, int productid, double buyprice, String productpic, double price, int count, String productname, int id, String desc, int producttype, PayType payType, int score) {
        this.layoutId = layoutId;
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

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

}
