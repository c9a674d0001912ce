/*
 * Reads a recharge reply whose data is a single int.
 */
package com.caldalix.salesandmarket.data.net.response;

//{"result":true,"msg":"提交成功","data":304}
public class RechargeResult extends BaseResult {
    public int data;
}
