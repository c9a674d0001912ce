/*
 * Reads a reply whose data is a single lesson model.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.LessonModel;

public class LessonResult extends BaseResult {
    public LessonModel data;
}
