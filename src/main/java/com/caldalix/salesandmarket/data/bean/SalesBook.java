package com.caldalix.salesandmarket.data.bean;

/**
 * Read-only listing for one sales book with display text, a follower count, two prices and two
 * flags. All are set by the constructor and exposed through getters, with no setters.
 */
public class SalesBook
{
    private int id;
    private String src;
    private String title;
    private String name;
    private int followers;
    private double price;
    /**
     * price and originalPrice are stored independently; nothing here checks that one is lower or
     * computes a discount from them.
     */
    private double originalPrice;
    private String intro;
    private boolean isSubscribed;
    private boolean isCollection;

    /**
     * title, name and intro are strings and price and originalPrice are adjacent doubles, so
     * swapped arguments still compile; check the order at every call.
     */
    public SalesBook(int id, String src, String title, String name, int followers, double price, double originalPrice, String intro, boolean isSubscribed, boolean isCollection)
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
        this.isCollection = isCollection;
    }

    public int getId()
    {
        return id;
    }

    public String getSrc()
    {
        return src;
    }

    public String getTitle()
    {
        return title;
    }

    public String getName()
    {
        return name;
    }

    public double getPrice()
    {
        return price;
    }

    public double getOriginalPrice()
    {
        return originalPrice;
    }

    public String getIntro()
    {
        return intro;
    }

    public int getFollowers()
    {
        return followers;
    }

    public boolean isSubscribed()
    {
        return isSubscribed;
    }

    public boolean isCollection()
    {
        return isCollection;
    }
}
