/*
 * Response holder carrying one WatchQuestionModel in data, with no added behavior.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.WatchQuestionModel;

public class WatchQuestionResult extends BaseResult {

    public WatchQuestionModel data;
}
