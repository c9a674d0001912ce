/*
 * Reads a reply whose data is a single postage amount as a double.
 */
package com.caldalix.salesandmarket.data.net.response;

public class GetPostageByOndemandResponse extends BaseResult {
    public double data;
}
