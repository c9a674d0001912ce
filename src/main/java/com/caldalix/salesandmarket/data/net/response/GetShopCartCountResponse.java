/*
 * Reads the cart count as an int from the reply's data field.
 */
package com.caldalix.salesandmarket.data.net.response;

//{"result":true,"msg":"","data":4}
public class GetShopCartCountResponse extends BaseResult {
    public int data;
}
