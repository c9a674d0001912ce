package com.caldalix.salesandmarket.data.net.model;

/**
 * Course entry listed in GetSumByIdModel, with prices, purchase and recommend flags, hour and hit
 * counts, paytype, point cost, serial state, class type and gratis flag.
 */
public class SumModel {
    public int ondemandId;
    public String introduce;
    public String name;
    public int studentNum;
    public double presentPrice;
    public double originalPrice;
    public int isbuy; // 是否已经购买(0没购买，1购买了)
    public int hourCount;
    public int IsRecommend;
    public String picUrl;

    public int paytype;
    public int jifen;
    public int hits;

    public int serialState;
    public int classtype;
    public int IsGratis;
}
