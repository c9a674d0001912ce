/*
 * Pairs an integer id with a name; both are public fields.
 */
package com.caldalix.salesandmarket.data.net.model;

public class ExpertAskTabModel {
    public int id;
    public String name;
}
