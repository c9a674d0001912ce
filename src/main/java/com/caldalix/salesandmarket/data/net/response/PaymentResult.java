/*
 * Reads a reply carrying a list of payment models under data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.PaymentModel;

import java.util.List;

public class PaymentResult extends BaseResult{

    public List<PaymentModel> data;
}
