/*
 * Reads cart product models under data along with the total page count for paging.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.CartProductModel;

import java.util.List;

public class CartProductResult extends BaseResult {
    public int totalPage;
    public List<CartProductModel> data;
}
