package com.caldalix.salesandmarket.data.net.model;

/**
 * One lesson hour with video and channel references, live status, duration as separate minute and
 * second ints, string start and end times and an audition flag.
 */
public class LessonHourModel {
    public int hourId;
    public int hits;
    public String videoUrl;
    public String vcloudChannel;
    public String liveStatus;
    public int minute;
    public int second;
    public int type;
    public int commentCount;
    public String starttime; // 课程直播开始时间
    public String endtime; // 课程直播结束时间
    public int IsAudition; // 是否是试听(1,是；0，不是)
    public String abstracts;
    public String title; // 课时名字
    public int ondemandId;
}
