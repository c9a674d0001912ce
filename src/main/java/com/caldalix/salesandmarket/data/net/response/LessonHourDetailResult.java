/*
 * Reads a reply whose data is one lesson hour detail model.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.LessonHourDetailModel;

public class LessonHourDetailResult extends BaseResult {

    public LessonHourDetailModel data;
}
