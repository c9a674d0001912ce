/*
 * Reads a reply whose data is a single int beside result and msg.
 */
package com.caldalix.salesandmarket.data.net.response;

public class ForgetPasswordResponse extends BaseResult {
    public int data;
}
