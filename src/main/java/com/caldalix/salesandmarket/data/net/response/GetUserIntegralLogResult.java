/*
 * Reads integral log models under data, with the page count held in tatalPage.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.GetUserIntegralLogModel;

import java.util.List;

public class GetUserIntegralLogResult extends BaseResult {
    public List<GetUserIntegralLogModel> data;
    public int tatalPage;
}
