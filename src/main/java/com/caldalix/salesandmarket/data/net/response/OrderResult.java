/*
 * Reads order models under data with a total page count for paging.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.OrderModel;

import java.util.List;

//isallshipped:1发货 2未发货
public class OrderResult extends BaseResult {

    public int totalPage;
    public List<OrderModel> data;

}
