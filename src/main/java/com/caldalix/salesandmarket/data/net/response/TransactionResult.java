/*
 * Paged response holder that pairs the pageNow and tatalPage counters with a list of
 * TransactionRecordMonthModel entries in data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.TransactionRecordMonthModel;

import java.util.List;

public class TransactionResult extends BaseResult {

    public int pageNow;
    public int tatalPage;
    public List<TransactionRecordMonthModel> data;
}
