/*
 * Holds an id, a qici string and a double price.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 期刊列表模型
 */

public class PeriodModel {
    public int id;
    public String qici;
    public double price;
}
