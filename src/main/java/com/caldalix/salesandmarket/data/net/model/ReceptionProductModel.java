/*
 * Holds an id, name, picture and count for one product entry.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 会议接待专用模型
 */

public class ReceptionProductModel {
    public int id;
    public String name;
    public String picture;
    public int count;
}
