/*
 * Purchased-product record that links one item to its order through orderId and to its product
 * through productId, all fixed at construction.
 */
package com.caldalix.salesandmarket.data.bean;

public class BoughtShopProduct {

    private String src;
    private String title;
    /**
     * Raw int code; no status values are defined in this class, so the constructor stores any
     * number as given.
     */
    private int orderStatus;
    private int orderId;
    private int productId;

    public BoughtShopProduct(String src, String title, int orderStatus, int orderId, int productId) {
        this.src = src;
        this.title = title;
        this.orderStatus = orderStatus;
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getProductId() {
        return productId;
    }
}
