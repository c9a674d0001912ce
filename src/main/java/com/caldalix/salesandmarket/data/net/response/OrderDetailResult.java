/*
 * Reads a reply whose data is a list of order detail models.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.OrderDetailModel;

import java.util.List;

public class OrderDetailResult extends BaseResult {

    public List<OrderDetailModel> data;

}
