/*
 * Magazine list tab requesting order type 0, the by-listing-time tab.
 */
package com.caldalix.salesandmarket.ui;

public class ChoiceMagazineTimeFragment extends ChoiceMagazineBaseFragment {
    @Override
    protected void setOrderType() {
        mOrderType = 0;
    }
}
