/*
 * Reads part list models under data with a total page count.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.PartListModel;

import java.util.List;

public class PartListResult extends BaseResult {
    public int totalPage;
    public List<PartListModel> data;
}
