/*
 * Public-field record with an id, picture path, name, year and description.
 */
package com.caldalix.salesandmarket.data.net.model;

public class AlbumEBookModel {
    public int id;
    public String productpic;
    public String name;
    public int year;
    public String describes;
}
