/*
 * Holds a question's text with its payment log id and a money amount.
 */
package com.caldalix.salesandmarket.data.net.model;

public class WatchQuestionModel {
    public String content;
    public int payLogId;
    public double money;
}
