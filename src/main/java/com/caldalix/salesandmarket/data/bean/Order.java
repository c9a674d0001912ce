/*
 * Order record holding price, freight, status codes and identifiers, with its product list
 * attached separately. The constructor stores the given values but forces orderStatus to
 * OrderStatus.SHIPPED whenever isHasInvoice is true. After construction, orderStatus and
 * productList are the only values that can change, through their setters.
 */
package com.caldalix.salesandmarket.data.bean;

import com.caldalix.salesandmarket.util.constant.OrderStatus;

import java.util.List;

public class Order {

    private int id;
    private int productCount;
    private double totalPrice;//总价
    private double freight;//运费
    private int deliverStatus;
    private int paymentStatus;
    private int payLogId;
    private int orderStatus;
    private String orderNo;
    private double payPrice;
    private int score;

    /**
     * The constructor does not set this, so getProductList returns null until setProductList is
     * called.
     */
    private List<OrderProduct> productList;
    private boolean isHasInvoice;


    public Order(int id, int productCount, double totalPrice, double freight, int deliverStatus, int paymentStatus, int payLogId, int orderStatus, boolean isHasInvoice, String orderNo, double payPrice, int score) {
        this.id = id;
        this.productCount = productCount;
        this.totalPrice = totalPrice;
        this.freight = freight;
        this.deliverStatus = deliverStatus;
        this.paymentStatus = paymentStatus;
        this.payLogId = payLogId;
        this.orderStatus = orderStatus;
        this.isHasInvoice = isHasInvoice;
        // Runs after the plain assignment above, so it overrides the passed status. With
        // orderStatus 1 and isHasInvoice false the field stays 1; with isHasInvoice true it
        // becomes SHIPPED. setOrderStatus can still change it later.
        if (isHasInvoice) this.orderStatus = OrderStatus.SHIPPED;
        this.orderNo = orderNo;
        this.payPrice = payPrice;
        this.score = score;
    }



    public int getId() {
        return id;
    }

    public int getProductCount() {
        return productCount;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getFreight() {
        return freight;
    }

    public int getDeliverStatus() {
        return deliverStatus;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public int getPayLogId() {
        return payLogId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public List<OrderProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<OrderProduct> productList) {
        this.productList = productList;
    }

    public boolean isHasInvoice() {
        return isHasInvoice;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public int getScore() {
        return score;
    }
}
