/*
 * Links one picture URL to a lesson hour through hourId, plus its own id.
 */
package com.caldalix.salesandmarket.data.net.model;

public class ClassHourPicurl {
    public int hourId;
    public String picurl;
    public int id;
}
