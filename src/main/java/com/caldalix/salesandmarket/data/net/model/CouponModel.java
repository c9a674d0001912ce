/*
 * Coupon record with integer type and targeting codes, two double amounts (manprice, jianprice)
 * and start and end times kept as strings.
 */
package com.caldalix.salesandmarket.data.net.model;

public class CouponModel {
    public int Id;
    public int couponType; // 优惠券类型，1:满减优惠券，2：折扣优惠券，3：代金券
    public String name;
    public int dingxiangGoodsType; // 商品定向类型，0:全类别，1：增值类，2：订阅类，3：自定义
    public String pinleiGoodsType;
    public String dingxiangGoodsName; // 商品定向,多个以英文“,”逗号隔开,定向类型为自定义时记录
    public double manprice;
    public double jianprice;
    public String startTime;
    public String endTime;
}
