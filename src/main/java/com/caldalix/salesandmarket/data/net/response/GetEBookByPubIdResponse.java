/*
 * Reads a reply whose data is a list of GetEBookByPubIdModel entries.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.GetEBookByPubIdModel;

import java.util.List;

public class GetEBookByPubIdResponse extends BaseResult {
    public List<GetEBookByPubIdModel> data;
}
