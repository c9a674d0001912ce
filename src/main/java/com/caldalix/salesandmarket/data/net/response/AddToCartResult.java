/*
 * Reads an add-to-cart reply whose data is a single int, beside the inherited result and msg.
 */
package com.caldalix.salesandmarket.data.net.response;

//"result":true,"msg":"操作成功","data":2
public class AddToCartResult extends BaseResult {

    public int data;
}
