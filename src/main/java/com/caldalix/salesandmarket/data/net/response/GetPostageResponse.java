/*
 * Reads a postage amount as a double from the reply's data field.
 */
package com.caldalix.salesandmarket.data.net.response;

public class GetPostageResponse extends BaseResult {
    public double data;
}
