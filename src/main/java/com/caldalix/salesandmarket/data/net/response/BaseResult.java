package com.caldalix.salesandmarket.data.net.response;

/**
 * Every response extends this. result is a byte and msg carries the server text.
 */
public class BaseResult {
    public byte result;
    public String msg;

}
