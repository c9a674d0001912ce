/*
 * One shipping bill with its id, bill number, checked flag and product list, all public and
 * mutable.
 */
package com.caldalix.salesandmarket.data.bean;

import java.util.List;

public class ShippingBill
{
    public int id;
    public boolean isChecked;

    /**
     * The list is stored by reference, so later changes the caller makes to it show here.
     */
    public List<ShippingBillProduct> products;
    public String billNo;

    public ShippingBill(int id, boolean isChecked, List<ShippingBillProduct> products, String billNo)
    {
        this.id = id;
        this.isChecked = isChecked;
        this.products = products;
        this.billNo = billNo;
    }
}
