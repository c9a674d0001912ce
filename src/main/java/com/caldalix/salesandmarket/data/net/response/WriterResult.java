/*
 * Paged response holder giving currentPage, totalPage and totalCount counters together with a list
 * of WriterModel entries in data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.WriterModel;

import java.util.List;

public class WriterResult extends BaseResult {

    public int currentPage;
    public int totalPage;
    public int totalCount;
    public List<WriterModel> data;
}
