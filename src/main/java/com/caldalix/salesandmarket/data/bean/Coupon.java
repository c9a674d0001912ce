/*
 * Coupon record built from a numeric coupon type, which the constructor keeps as couponType and
 * also turns into a display label in type. Only the checked flag can change after construction.
 */
package com.caldalix.salesandmarket.data.bean;

public class Coupon {

    private int id;
    private String title;
    /**
     * The label made from the int type; the raw code is kept in couponType.
     */
    private String type;
    private String startDate;
    private String endDate;
    private boolean isChecked;
    /**
     * manPrice and jianPrice are stored as given; no relation between them is checked and neither
     * is required to be positive.
     */
    private double manPrice;
    private double jianPrice;
    private int state;
    private int couponType;
    private String dingxiangGoodsName;
    private String pinleiGoodsType;
    /**
     * An int, while pinleiGoodsType is a String; both are stored without checking.
     */
    private int dingxiangGoodsType;

    public Coupon(int id, String title, int type, String startDate, String endDate, boolean isChecked, double manPrice, double jianPrice, int state,String dingxiangGoodsName,String pinleiGoodsType,int dingxiangGoodsType) {
        this.id = id;
        this.title = title;
        // Type 1 gives the category-coupon label and 2 the targeted-coupon label. Any other value,
        // such as 0 or 3, leaves type null, so getType can return null.
        if (type == 1)
            this.type = "品类券";
        else if (type == 2)
            this.type = "定向券";
        this.startDate = startDate;
        this.endDate = endDate;
        this.isChecked = isChecked;
        this.manPrice = manPrice;
        this.jianPrice = jianPrice;
        this.state = state;
        this.couponType = type;
        this.dingxiangGoodsName = dingxiangGoodsName;
        this.pinleiGoodsType = pinleiGoodsType;
        this.dingxiangGoodsType = dingxiangGoodsType;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }


    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public double getManPrice() {
        return manPrice;
    }

    public double getJianPrice() {
        return jianPrice;
    }

    public int getState() {
        return state;
    }

    public int getCouponType() {
        return couponType;
    }

    public String getDingxiangGoodsName() {
        return dingxiangGoodsName;
    }

    public String getPinleiGoodsType() {
        return pinleiGoodsType;
    }

    public int getDingxiangGoodsType() {
        return dingxiangGoodsType;
    }
}
