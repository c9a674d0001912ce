/*
 * Reads a reply whose data is a single confirm-product result model.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.ConfirmProductResultModel;

public class ConfirmProductResult extends BaseResult {
    public ConfirmProductResultModel data;
}
