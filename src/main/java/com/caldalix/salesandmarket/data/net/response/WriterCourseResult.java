/*
 * Paged response holder combining the totalPage and pageNow counters with a list of
 * WriterCourseModel entries in data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.WriterCourseModel;

import java.util.List;

public class WriterCourseResult extends BaseResult {

    public int totalPage;
    public int pageNow;
    public List<WriterCourseModel> data;
}
