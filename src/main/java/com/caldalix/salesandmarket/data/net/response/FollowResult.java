/*
 * Reads a page of follow models with total and current page numbers.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.FollowModel;

import java.util.List;

public class FollowResult extends BaseResult {
    public int totalPage;
    public int currentPage;
    public List<FollowModel> data;
}
