/*
 * Response holder exposing a public list of ShippingBillModel items as data, extending BaseResult
 * without logic.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.ShippingBillModel;

import java.util.List;

public class ShippingBillResult extends BaseResult {

    public List<ShippingBillModel> data;
}
