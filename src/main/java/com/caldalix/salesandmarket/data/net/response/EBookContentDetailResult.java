/*
 * Reads a reply whose data is one e-book content detail model.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.EBookContentDetailModel;

public class EBookContentDetailResult extends BaseResult {

    public EBookContentDetailModel data;
}
