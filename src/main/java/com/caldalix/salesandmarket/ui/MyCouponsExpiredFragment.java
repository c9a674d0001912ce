package com.caldalix.salesandmarket.ui;

/**
 * Coupon tab that requests status 3.
 */
public class MyCouponsExpiredFragment extends MyCouponsBaseFragment {

    @Override
    void setQueryStatus() {
        mQueryStatus = 3;
    }

}
