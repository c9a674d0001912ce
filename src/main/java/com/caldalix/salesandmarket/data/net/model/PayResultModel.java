/*
 * Payment outcome whose sample JSON inside the class matches Java defaults: false, null and 0.
 */
package com.caldalix.salesandmarket.data.net.model;

public class PayResultModel {
    // {"online":false,"success":false,"requestData":null,"error":null,"payedMoney":0}

    public boolean online; // 是否是在线支付，一般是true
    public boolean success; // 是否支付成功
    public String requestData;
    public String error;
    public double payedMoney;
}
