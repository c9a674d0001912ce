/*
 * Coupon data for a selectable list. The constructor turns the numeric type into a label string
 * and also keeps the raw code as couponType. isChecked is the only field that can change
 * afterwards, through setChecked.
 */
package com.caldalix.salesandmarket.data.bean;

public class Voucher {
    private int id;
    private String title;
    private String type;
    private String startDate;
    private String endDate;
    private boolean isChecked;
    private double price;
    private int state;
    private int couponType;
    private String dingxiangGoodsName;
    private String pinleiGoodsType;
    private int dingxiangGoodsType;

    public Voucher(int id, String title, int type, String startDate, String endDate, boolean isChecked, double price, int state, String dingxiangGoodsName, String pinleiGoodsType, int dingxiangGoodsType) {
        this.id = id;
        this.title = title;

        // Only 1 and 2 get a label. Any other type leaves this.type null, so for type 3 getType
        // returns null while getCouponType still returns 3.
        if (type == 1) {
            this.type = "品类券";
        } else if (type == 2) {
            this.type = "定向券";
        }

        this.startDate = startDate;
        this.endDate = endDate;
        this.isChecked = isChecked;
        this.price = price;
        this.state = state;
        // Because the raw code is kept alongside the label, callers can compare the number instead
        // of the string.
        this.couponType = type;

        // The dingxiang and pinlei fields are stored as given whatever type is, so both sets can
        // be filled at once.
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

    public double getPrice() {
        return price;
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
