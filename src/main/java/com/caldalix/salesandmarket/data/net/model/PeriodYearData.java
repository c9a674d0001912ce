/*
 * Wraps a list of years kept as strings, null until assigned.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class PeriodYearData {
    public List<String> yearList;
}
