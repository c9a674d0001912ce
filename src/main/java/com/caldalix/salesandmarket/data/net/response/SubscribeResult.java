/*
 * Response holder carrying a single SubscribeModel in data alongside the BaseResult fields.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.SubscribeModel;

public class SubscribeResult extends BaseResult {

    public SubscribeModel data;

}
