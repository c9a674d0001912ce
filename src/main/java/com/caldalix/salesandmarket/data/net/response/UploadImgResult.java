/*
 * Response holder whose only added field, data, is a single String value.
 */
package com.caldalix.salesandmarket.data.net.response;

public class UploadImgResult extends BaseResult{

    public String data;
}
