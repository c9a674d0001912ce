/*
 * Course part entry with name, ondemandId, student count, picture, price type, prices and
 * provider.
 */
package com.caldalix.salesandmarket.data.net.model;

public class PartListModel {

    public String name;
    public int ondemandId;
    public int studentNum;
    public String picUrl;
    public int paytype;
    public double presentPrice;
    public int jifen;
    public String provider;
}
