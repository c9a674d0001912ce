/*
 * Holds one course entry listed under a writer, with its picture, name, counters and flag fields
 * all read as ints.
 */
package com.caldalix.salesandmarket.data.net.model;

public class WriterCourseModel {


    public int ondemandId;
    public String picUrl;
    public String name;
    public int classtype;
    public int count;
    public int display;
    public int studentNum;
    public int hits;
    //++status 1:正常 2:已审核
    public int status;
    public int IsGratis;
    public int IsRecommend;

}
