/*
 * Reads an order id and total price sitting directly beside result and msg, not under data.
 */
package com.caldalix.salesandmarket.data.net.response;

public class MakeOrderResult extends BaseResult {
    public int orderId;
    public double totalPrice;
}
