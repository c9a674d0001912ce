/*
 * Category leaf with pId, id, name and hierarchy, and no children list.
 */
package com.caldalix.salesandmarket.data.net.model;

public class GoodsTypeChildModel {
    public int pId;
    public int id;
    public String name;
    public int hierarchy;
}
