/*
 * Groups one month's TransactionRecord list with income and outcome totals supplied by the caller.
 */
package com.caldalix.salesandmarket.data.bean;

import java.util.List;

public class TransactionRecordMonth {
    private String month;
    /**
     * Neither total is summed from list, and list is stored without copying.
     */
    private double income;
    private double outcome;
    private List<TransactionRecord> list;

    public TransactionRecordMonth(String month, double income, double outcome, List<TransactionRecord> list) {
        this.month = month;
        this.income = income;
        this.outcome = outcome;
        this.list = list;
    }

    public String getMonth() {
        return month;
    }

    public double getIncome() {
        return income;
    }

    public double getOutcome() {
        return outcome;
    }

    public List<TransactionRecord> getList() {
        return list;
    }
}
