/*
 * Holds only an integer period, unlike PeriodModel's id, qici and price.
 */
package com.caldalix.salesandmarket.data.net.model;

/**
 * 期刊列表模型
 */

public class PeriodModel2 {
    public int period;
}
