/*
 * Cart line for one product, built from values passed to the constructor. Only the selection flag
 * and the count can change afterwards; every other field is fixed. The gift list is kept by
 * reference, so this object and the caller share the same list.
 */
package com.caldalix.salesandmarket.data.bean;

import java.util.List;

public class CartProduct {

    private String names;
    private int productid;
    private String productpic;
    private int count;
    private String productname;
    private int id;
    private String desc;
    private int producttype;
    /**
     * Only a per-item price is kept; no line total is stored, so callers work it out from
     * unitPrice and count.
     */
    private double unitPrice;
    /**
     * Not a constructor argument, so every new CartProduct starts unselected until setSelected is
     * called.
     */
    private boolean isSelected;
    private int subType;
    /**
     * The list passed in, not a copy; a null argument makes getCartGiftList return null.
     */
    private List<CartGift> cartGiftList;

    /**
     * @param id     自增id
     * @param subType 普刊类型
     * @param productname 普刊类型名称
     * @param names 期刊名称
     * @param productpic 图片地址
     * @param count    商品数量
     * @param unitPrice 价格
     */

    public CartProduct(String names, int productid, String productpic, int count, String productname, int id, String desc, int producttype, double unitPrice, int subType,List<CartGift> cartGifts) {
        this.names = names;
        this.productid = productid;
        this.productpic = productpic;
        this.count = count;
        this.productname = productname;
        this.id = id;
        this.desc = desc;
        this.producttype = producttype;
        this.unitPrice = unitPrice;
        this.subType = subType;
        this.cartGiftList = cartGifts;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getNames() {
        return names;
    }

    public int getProductid() {
        return productid;
    }

    public String getProductpic() {
        return productpic;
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

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * No range check is made, so zero or negative counts are stored as given.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getSubType() {
        return subType;
    }

    public List<CartGift> getCartGiftList() {
        return cartGiftList;
    }
}
