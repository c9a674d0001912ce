/*
 * Groups one month's Score entries with that month's expend and income totals.
 */
package com.caldalix.salesandmarket.data.bean;

import java.util.List;

public class ScoreMonth
{
    private String month;
    /**
     * expend and income are taken from the caller rather than summed from scoreList, so they can
     * differ from the list. The list reference is stored without a copy.
     */
    private double expend;
    private double income;
    private List<Score> scoreList;

    public ScoreMonth(String month, double expend, double income, List<Score> scoreList)
    {
        this.month = month;
        this.expend = expend;
        this.income = income;
        this.scoreList = scoreList;
    }

    public String getMonth()
    {
        return month;
    }

    public double getExpend()
    {
        return expend;
    }

    public double getIncome()
    {
        return income;
    }

    public List<Score> getScoreList()
    {
        return scoreList;
    }
}
