/*
 * Read-only listing entry with id, title, name, src, followers, price and two flags, all set by
 * the constructor and exposed by getters.
 */
package com.caldalix.salesandmarket.data.bean;

public class WhiteHorse
{
    private int id;
    private String title;
    private String name;
    private boolean isCollection;
    private String src;
    private int followers;
    private double price;
    private boolean isSubscribed;

    /**
     * The argument order differs from SalesBook: isCollection comes fourth and src fifth. title
     * and name are adjacent strings, so a swap still compiles.
     */
    public WhiteHorse(int id, String title, String name, boolean isCollection, String src, int followers, double price, boolean isSubscribed)
    {
        this.id = id;
        this.title = title;
        this.name = name;
        this.isCollection = isCollection;
        this.src = src;
        this.followers = followers;
        this.price = price;
        this.isSubscribed = isSubscribed;
    }

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getName()
    {
        return name;
    }

    public boolean isCollection()
    {
        return isCollection;
    }

    public String getSrc()
    {
        return src;
    }

    public int getFollowers()
    {
        return followers;
    }

    public double getPrice()
    {
        return price;
    }

    public boolean isSubscribed()
    {
        return isSubscribed;
    }
}
