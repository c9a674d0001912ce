/*
 * Question record with content, answer, answer type, voice URL, user avatar and input time.
 */
package com.caldalix.salesandmarket.data.net.model;

public class MyWatchModel {
    public int id;
    public String content; // 问题描述
    public String answer;
    public int answerType; // 答案文案类型（0文字，1语音）
    public String musicUrl; // 答案语音
    public String userUrl; // 用户头像
    public String inputTime;
}
