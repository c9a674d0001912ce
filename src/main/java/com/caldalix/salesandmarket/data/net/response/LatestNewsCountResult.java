/*
 * Reads a count as an int from the reply's data field.
 */
package com.caldalix.salesandmarket.data.net.response;

//"result":true,"msg":"","data":0}
public class LatestNewsCountResult extends BaseResult {
    public int data;
}
