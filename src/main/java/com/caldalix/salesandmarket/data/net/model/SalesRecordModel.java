package com.caldalix.salesandmarket.data.net.model;

/**
 * Sales entry with add time string, total price and two name fields.
 */
public class SalesRecordModel {

    public String addtime;
    public double totalprice;
    public String name;
    public String nickName;
}
