/*
 * Category node whose children are GoodsTypeChildModel leaves, so the tree is two levels deep.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class GoodsTypeModel {
    public int pId;
    public int id;
    public String name;
    public int hierarchy;
    public List<GoodsTypeChildModel> children;
}
