package com.caldalix.salesandmarket.data.net.model;

/**
 * 电子杂志内容
 */

public class EBookContentDetailModel {
    public int DocID;
    public String Title; // 标题
    public String Subtitle; // 子标题
    public String RecPoint; // 点评
    public String Author; // 作者
    public int PublicationID; // 期刊ID
    /**
     * The issue number is an int, while ProductModel keeps its issue as a String.
     */
    public int IssueOfPublication; // 期数
    public int status; // 是否已经购买   0，未购买;1，已购买;2,是单页
    public int CatID;
    public String FinalPic; // 图片
    public String MainText; // 内容（文件类型是HTML）
    public String SubText; // 内容（文件类型是PDF）
    /**
     * FileID is a String, while DocID and CatID are ints.
     */
    public String FileID;
    public String LeadTitle;
}
