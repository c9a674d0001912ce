/*
 * Reads a reply whose data is a plain list of integers.
 */
package com.caldalix.salesandmarket.data.net.response;

import java.util.List;

public class PeriodResult extends BaseResult {
    public List<Integer> data;
}
