/*
 * Read-only description of one product entry, carrying display strings, an order status, an order
 * id and two flags. Every value is fixed by the constructor and exposed only through getters.
 */
package com.caldalix.salesandmarket.data.bean;

public class Product {
    private int id;
    private String src;
    private String title;
    private String version;
    private String year;
    private String action;
    private int orderStatus;
    private boolean isPaper;
    private boolean isCollection;
    private int orderId;

    /**
     * Arguments are stored as passed, without checks: year and action stay strings, and
     * orderStatus and orderId are plain ints. src, title, version, year and action are five
     * adjacent strings, so swapping two of them at a call site compiles and goes unnoticed.
     */
    public Product(int id, String src, String title, String version, String year, String action, int orderStatus, boolean isPaper, boolean isCollection, int orderId) {
        this.id = id;
        this.src = src;
        this.title = title;
        this.version = version;
        this.year = year;
        this.action = action;
        this.orderStatus = orderStatus;
        this.isPaper = isPaper;
        this.isCollection = isCollection;
        this.orderId = orderId;
    }

    public int getId() {
        return id;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public String getYear() {
        return year;
    }

    public String getAction() {
        return action;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public boolean isPaper() {
        return isPaper;
    }

    public boolean isCollection() {
        return isCollection;
    }

    public int getOrderId() {
        return orderId;
    }
}
