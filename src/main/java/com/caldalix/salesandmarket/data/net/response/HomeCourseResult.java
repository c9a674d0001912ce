/*
 * Reads home course models under data with a total page count for paging.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.HomeCourseModel;

import java.util.List;

public class HomeCourseResult extends BaseResult {
    public int totalPage;
    public List<HomeCourseModel> data;

}
