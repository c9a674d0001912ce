package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class CourseDetailModel {
    public String title;
    public String picUrl;
    public String introduce; // 课程描述
    public String subIntroduce;
    public String menu; // 课程大纲
    public String IntendedFor; // 适合人群
    public int teacherId;
    public String nickName;
    public String name;
    public String synopsis; // 课程详情下面显示的
    /**
     * Counts are ints, so 0 is also the value when nothing is set.
     */
    public int hits; // 点击数量
    public int studentNum; // 学习人数
    public int classtype; // 课程一级分类，  1学院派系，  2视频直播【课程】，  3一起考【课程】，  7走近大师【课程】
    public int serialState; // 课程进度，  1未开始，  2直播中，  3已完成，  4暂无排课， 7待完成
    public int paytype; // 价格类型，  0免费，  1付费，  2积分
    public double presentPrice; // 现价(元)或者积分
    public double yuanPrice; // 原价
    /**
     * The point price is an int, while presentPrice can also hold points, as a double.
     */
    public int jifen; // 积分价格
    /**
     * These flags are ints, not booleans; only isAddress has its values listed.
     */
    public int isbuy; // 是否已经购买
    public int isBuySend; // 是否已经送了定向期刊
    public int isAddress; // 是否填了地址（获得邮寄赠品时才有用，return：1,有地址；0，没有地址）
    /**
     * The list stays null until set, so check before iterating.
     */
    public List<BuySendModel> buySendList; // 送东西列表
    public String picture;
}
