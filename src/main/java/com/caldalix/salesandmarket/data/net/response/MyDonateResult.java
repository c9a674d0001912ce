/*
 * Reads a page of MyDonateModel entries with current and total page numbers.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.MyDonateModel;

import java.util.List;

public class MyDonateResult extends BaseResult {
    public int currentPage;
    public int totalPage;
    public List<MyDonateModel> data;
}
