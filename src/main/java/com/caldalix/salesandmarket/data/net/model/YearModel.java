/*
 * Wraps a single year number as an object with one int field.
 */
package com.caldalix.salesandmarket.data.net.model;

public class YearModel {
    public int year;
}
