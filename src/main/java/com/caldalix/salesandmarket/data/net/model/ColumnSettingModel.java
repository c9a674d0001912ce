/*
 * Four public fields: identity details and card number as strings, questionPrice as a double.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 专栏设置返回
 */

public class ColumnSettingModel {
    public String realname;
    public String identitynumber;
    public double questionPrice;
    public String cardNo;
}
