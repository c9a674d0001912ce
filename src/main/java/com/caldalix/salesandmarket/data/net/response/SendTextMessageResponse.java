/*
 * Reads a reply whose data is a single text value.
 */
package com.caldalix.salesandmarket.data.net.response;

public class SendTextMessageResponse extends BaseResult {
    public String data;
}
