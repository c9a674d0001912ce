/*
 * Response holder carrying one WriterDetailModel in data alongside the BaseResult fields.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.WriterDetailModel;

public class WriterDetailResult extends BaseResult {

    public WriterDetailModel data;
}
