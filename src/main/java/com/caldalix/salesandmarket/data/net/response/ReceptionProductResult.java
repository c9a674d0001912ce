/*
 * Reads a reply carrying a list of reception product models under data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.ReceptionProductModel;

import java.util.List;

public class ReceptionProductResult extends BaseResult {
    public List<ReceptionProductModel> data;
}
