/*
 * Reads a page of product models with total page count and current page number.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.ProductModel;

import java.util.List;

public class ProductResult extends BaseResult {
    public int totalPage;
    public int currentPage;
    public List<ProductModel> data;
}
