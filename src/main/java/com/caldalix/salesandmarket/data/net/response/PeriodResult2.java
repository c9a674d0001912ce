/*
 * Reads a reply whose data is one PeriodModel2 object.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.PeriodModel2;

public class PeriodResult2 extends BaseResult {
    public PeriodModel2 data;
}
