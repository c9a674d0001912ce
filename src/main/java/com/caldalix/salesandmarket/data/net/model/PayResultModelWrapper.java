package com.caldalix.salesandmarket.data.net.model;

/**
 * Wraps a PayResultModel with its own success flag and msg string.
 */
public class PayResultModelWrapper {
    public boolean success;
    public String msg;
    public PayResultModel payResult;
}
