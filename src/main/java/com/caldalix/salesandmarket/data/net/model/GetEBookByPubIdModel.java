/*
 * E-book article record with MainText and SubText bodies, integer ids and a url string.
 */
package com.caldalix.salesandmarket.data.net.model;

public class GetEBookByPubIdModel {
    public String MainText;
    public String SubText;
    public int ColumnID;
    public int DocID;
    public int CategoryID;
    public String Title;
    public String Author;
    public String url;
}
