/*
 * Course summary holding teacher names, hit and student counts, class and serial state codes,
 * current and original prices, a gratis flag and hour count.
 */
package com.caldalix.salesandmarket.data.net.model;

public class HomeCourseModel {

    public int ondemandId;
    public String introduce;
    public String nickName;
    public String name;
    public String title;
    public String synopsis;
    public String picUrl;
    public int hits;
    public String realname;
    public int studentNum;
    public int classtype;
    public int serialState;
    public double presentPrice;
    public double originalPrice;
    public int IsGratis;
    public String IntendedFor;
    public int hourCount;
}
