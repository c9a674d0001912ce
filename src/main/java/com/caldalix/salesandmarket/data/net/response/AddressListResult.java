/*
 * Reads a reply whose data is a list of address models, plus the inherited result and msg.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.AddressModel;

import java.util.List;

public class AddressListResult extends BaseResult {

    public List<AddressModel> data;
}
