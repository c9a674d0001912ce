/*
 * Reads a reply whose data is one goods detail model.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.GoodsDetailModel;

public class GoodsDetailResult extends BaseResult {

    public GoodsDetailModel data;

}
