/*
 * Reads one page of ask models with the total page count and current page number.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.AskModel;

import java.util.List;

public class AskListResult extends BaseResult {
    public int totalPage;
    public int pageNow;
    public List<AskModel> data;
}
