/*
 * Reads a reply whose data is a single address model.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.AddressModel;

public class DefaultAddressResult extends BaseResult {

    public AddressModel data;
}
