/*
 * Holds an invoiceId with expressname and expressNum strings.
 */
package com.caldalix.salesandmarket.data.net.model;

public class InvoiceModel {
    public int invoiceId;
    public String expressname;
    public String expressNum;
}
