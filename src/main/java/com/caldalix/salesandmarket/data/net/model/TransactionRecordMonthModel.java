package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

/**
 * Groups TransactionRecordModel entries under a year string with consumption, income and fail
 * totals.
 */
public class TransactionRecordMonthModel {

    public String year;
    public double consumTotal;
    public double incomeTotal;
    public double failMoney;

    public List<TransactionRecordModel> data;
}
