/*
 * Holds a year string, income and consumption totals and a list of ScoreModel entries.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class GetUserIntegralLogModel {
    public double incomeTotal;
    public String year;
    public double consumTotal;
    public List<ScoreModel> data;
}
