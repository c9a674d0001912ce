/*
 * Reads a reply whose data is one course detail model.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.CourseDetailModel;

public class CourseDetailResult extends BaseResult {
    public CourseDetailModel data;
}
