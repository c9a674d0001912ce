/*
 * Reads a reply whose data is one PeriodYearData object.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.PeriodYearData;

public class PeriodYearResult extends BaseResult {
    public PeriodYearData data;
}
