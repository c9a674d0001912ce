/*
 * Read-only score entry holding a title, time, amount and a ScoreType marking it as spending or
 * income, all fixed by the constructor.
 */
package com.caldalix.salesandmarket.data.bean;

public class Score {

    public static enum ScoreType {
        EXPEND, //支出
        INCOME, //收入
    }

    private String title;
    private String time;
    private double amount;
    /**
     * The direction comes from scoreType, not from the sign of amount, which is stored as passed.
     */
    private ScoreType scoreType;

    public Score(String title, String time, double amount, ScoreType scoreType) {
        this.title = title;
        this.time = time;
        this.amount = amount;
        this.scoreType = scoreType;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public double getAmount() {
        return amount;
    }

    public ScoreType getScoreType() {
        return scoreType;
    }
}
