/*
 * Reads a page of course models with total pages, current page and the overall item count.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.CourseModel;

import java.util.List;

public class CourseResult extends BaseResult {
    public int totalPage;
    public int currentPage;
    public List<CourseModel> data;
    public int totalCount;
}
