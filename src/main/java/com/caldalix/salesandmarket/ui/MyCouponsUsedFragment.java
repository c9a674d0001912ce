package com.caldalix.salesandmarket.ui;

/**
 * Coupon tab that requests status 2.
 */
public class MyCouponsUsedFragment extends MyCouponsBaseFragment {

    @Override
    void setQueryStatus() {
        mQueryStatus = 2;
    }

}
