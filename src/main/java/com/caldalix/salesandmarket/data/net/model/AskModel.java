package com.caldalix.salesandmarket.data.net.model;

/**
 * Holds one question with its asker, content, answer state and answer in public fields, each at 0
 * or null until set.
 */
public class AskModel {
    public int id;
    public int answerType;
    public String name;
    public String ondemandName;
    public String picUrl;
    public String content; // 提问内容
    public String inputDate;
    public byte answerState; // 是否解答，2-待回复；3-未回复
    public String answer; // 回答内容
    public String musicUrl;
}
