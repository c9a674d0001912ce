/*
 * Reads a voucher price as a double from the reply's data field.
 */
package com.caldalix.salesandmarket.data.net.response;

public class GetVoucherpriceResponse extends BaseResult {
    public double data;
}
