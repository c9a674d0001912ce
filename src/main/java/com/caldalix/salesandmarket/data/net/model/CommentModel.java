/*
 * Comment record with poster, time string, text, src and an anonymity flag held as a byte.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 评论模型
 */

public class CommentModel {
    public int id;
    public String poster;
    public String dateTime;
    public String content;
    public String src;

    public byte isAnonymity; // 1是匿名，0不是匿名
}
