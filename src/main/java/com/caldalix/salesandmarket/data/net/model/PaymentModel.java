/*
 * One payment method option with id, names, picture and an integer isDefault flag.
 */
package com.caldalix.salesandmarket.data.net.model;

public class PaymentModel {
    public int id;
    public String methodName; // 支付方式名
    public String payType; // 支付类型
    public String picUrl; // 支付方式图片
    public int isDefault;
}
