/*
 * Reads a reply whose data is one periodical detail model.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.PeriodicalDetailModel;

public class PeriodicalDetailResult extends BaseResult {
    public PeriodicalDetailModel data;
}
