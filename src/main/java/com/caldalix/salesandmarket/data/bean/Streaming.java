/*
 * Listing data for one streaming item, held in public mutable fields with no getters. It has the
 * same fields as SalesBook except isCollection.
 */
package com.caldalix.salesandmarket.data.bean;

public class Streaming
{
    public int id;
    public String src;
    public String title;
    public String name;
    public int followers;
    public double price;
    /**
     * price and originalPrice are stored as given and never compared here.
     */
    public double originalPrice;
    public String intro;
    public boolean isSubscribed;

    public Streaming(int id, String src, String title, String name, int followers, double price, double originalPrice, String intro, boolean isSubscribed)
    {
        this.id = id;
        this.src = src;
        this.title = title;
        this.name = name;
        this.followers = followers;
        this.price = price;
        this.originalPrice = originalPrice;
        this.intro = intro;
        this.isSubscribed = isSubscribed;
    }
}
