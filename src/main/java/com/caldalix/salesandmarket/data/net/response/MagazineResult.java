/*
 * Reads a page of magazine models with total item count, total pages and current page.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.MagazineModel;

import java.util.List;

public class MagazineResult extends BaseResult {
    public int totalCount;
    public int totalPage;
    public int currentPage;
    public List<MagazineModel> data;
}
