/*
 * Reads a page of MyWatchModel entries with total page count and current page.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.MyWatchModel;

import java.util.List;

public class MyWatchResult extends BaseResult {
    public int totalPage;
    public int pageNow;
    public List<MyWatchModel> data;
}
