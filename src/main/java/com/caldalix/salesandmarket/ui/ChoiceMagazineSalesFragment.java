/*
 * Magazine list tab requesting order type 1, the by-sales tab.
 */
package com.caldalix.salesandmarket.ui;

public class ChoiceMagazineSalesFragment extends ChoiceMagazineBaseFragment {
    @Override
    protected void setOrderType() {
        mOrderType = 1;
    }
}
