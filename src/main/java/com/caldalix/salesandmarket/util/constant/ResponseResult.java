/*
 * Byte result flags: FAILED is 0 and SUCCESS is 1.
 */
package com.caldalix.salesandmarket.util.constant;

public class ResponseResult {
    public static final byte FAILED  = 0x00;
    public static final byte SUCCESS = 0x01;
}
