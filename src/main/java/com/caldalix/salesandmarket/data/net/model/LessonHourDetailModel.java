/*
 * Adds times, summaries, picture lists and a question price on top of every LessonHourModel field.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

/**
 * 课时详情
 */

public class LessonHourDetailModel extends LessonHourModel {

    public String addTime;
    public String presentation; // 视频简介
    public String content; // 文字简介
    public String picUrl;

    public List<String> topUrls; // 轮播图（视频列表）
    public List<String> imgUrls; // 图片列表

    public double questionPrice; // 付费问价格
}
