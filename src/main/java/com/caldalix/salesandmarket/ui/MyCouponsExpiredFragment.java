/*
 * Coupon list that asks the shared paging base fragment for expired coupons.
 */
package com.caldalix.salesandmarket.ui;

import com.caldalix.salesandmarket.util.constant.CouponState;

public class MyCouponsExpiredFragment extends MyCouponsBaseFragment {

    @Override
    void setQueryStatus() {
        mQueryStatus = CouponState.EXPIRED;
    }

}
