/*
 * Book record whose seven fields are all set in the constructor and read only through getters, so
 * a changed value needs a new Book.
 */
package com.caldalix.salesandmarket.data.bean;

public class Book {

    private int id;
    private String src;
    private String summary;
    private int people;
    /**
     * A double, so totals of several prices can pick up small binary rounding differences.
     */
    private double price;
    private String title;
    /**
     * Read through isCollection(), following the boolean getter naming; there is no setter.
     */
    private boolean isCollection;


    public Book(int id, String src, String summary, int people, double price, String title, boolean isCollection) {
        this.id = id;
        this.src = src;
        this.summary = summary;
        this.people = people;
        this.price = price;
        this.title = title;
        this.isCollection = isCollection;
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getSummary() {
        return summary;
    }

    public int getPeople() {
        return people;
    }

    public double getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCollection() {
        return isCollection;
    }
}
