/*
 * Reads sum models under data together with a total page count.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.SumModel;

import java.util.List;

public class GetSumByIdResult extends BaseResult {

    public List<SumModel> data;
    public int totalPage;

}
