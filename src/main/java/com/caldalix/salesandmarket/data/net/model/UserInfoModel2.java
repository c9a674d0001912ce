/*
 * Holds a user's account summary and profile in plain public fields with no logic: counts, grade,
 * balance, vouchers, coupons, contact and personal details.
 */
package com.caldalix.salesandmarket.data.net.model;

public class UserInfoModel2 {
    public int followCount ;
    public int buyCount;
    public int rewardCount;
    public int ptCount;
    public int twCount;
    /**
     * Held as an int rather than a boolean, so callers compare it with numbers.
     */
    public int isHasPassword ;
    //会员等级
    public int vipGrade;
    public double balance;
    public String nickName;
    public byte sex;
    public String userUrl;
    //代金券
    public int voucher;
    //提问券
    public int coupon;
    ///< 电话号码
    public String telephone;
    public String synopsis;
    ///< 积分
    public double accountJF;
    public String telenumber;
    public String birthDate;
    public String industry;
    public String occupation;

    public int userType ;
    public String education;

}
