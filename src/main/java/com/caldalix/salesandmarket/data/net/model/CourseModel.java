/*
 * Course summary with prices, point cost, purchase flags, teacher names and a topic flag in public
 * fields.
 */
package com.caldalix.salesandmarket.data.net.model;

public class CourseModel {
    public String name;
    public String picUrl;
    public int studentNum;
    public String nickName;
    public int ondemandId;
    public String title;
    public int paytype;
    public double presentPrice;
    public double originalPrice;
    public int jifen;
    public int isbuy;
    public String realname;
    public int userId;

    /**
     * Starts as an empty string rather than null, unlike the other String fields here.
     */
    public String introduce = ""; // 课程详情
    public int IsBuyOndemand; // 0是不能购买(单品)，1能购买(单品)，2是已购买(单品)
    public int isSum; // 是否是专题
    public String synopsis;
}
