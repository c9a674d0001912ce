package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

/**
 * Pairs shipped product lines with one InvoiceModel held in the invoicInfo field.
 */
public class ShippingBillModel {
    public List<ShippingBillListProductModel> list;
    public InvoiceModel invoicInfo;
}
