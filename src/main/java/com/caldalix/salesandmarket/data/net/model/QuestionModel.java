/*
 * Question record with asker details, money, text and voice content, audit and hear counts,
 * answer, answer type and two integer flags.
 */
package com.caldalix.salesandmarket.data.net.model;

public class QuestionModel {
    public int questionId;
    public String userUrl;
    public String nickName;
    public double money;
    public String realname;
    public String content; // 问题描述
    public String musicurl; // 问题语音
    public int auditCount;
    public int hearCount;
    public int isBugAudit; // 0不能旁听，1,可以旁听
    public String answer; // 回复
    public int answertype;
    public int lecturer; // 0 不是专栏 1 是专栏
}
