/*
 * Reads a share path as text from the reply's data field.
 */
package com.caldalix.salesandmarket.data.net.response;

public class ProductShareurlResult extends BaseResult {
    //分享路径page/ProductShare.aspx?Id=1
    public String data;
}
