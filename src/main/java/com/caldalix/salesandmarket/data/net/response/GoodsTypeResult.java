/*
 * Reads a reply carrying a list of goods type models under data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.GoodsTypeModel;

import java.util.List;

public class GoodsTypeResult extends BaseResult {

    public List<GoodsTypeModel> data;

}
