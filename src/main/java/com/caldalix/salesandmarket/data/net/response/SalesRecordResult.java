/*
 * Reads a page of sales record models with total pages and current page number.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.SalesRecordModel;

import java.util.List;

public class SalesRecordResult extends BaseResult {

    public int totalPage;
    public int currentPage;
    public List<SalesRecordModel> data;

}
