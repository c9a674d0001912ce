/*
 * Coupon list that asks the shared paging base fragment for used coupons.
 */
package com.caldalix.salesandmarket.ui;

import com.caldalix.salesandmarket.util.constant.CouponState;

public class MyCouponsUsedFragment extends MyCouponsBaseFragment {

    @Override
    void setQueryStatus() {
        mQueryStatus = CouponState.USED;
    }

}
