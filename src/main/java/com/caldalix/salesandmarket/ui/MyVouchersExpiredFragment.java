/*
 * Expired-voucher tab: it queries with status 0, which the base maps to use flag 3.
 */
package com.caldalix.salesandmarket.ui;

/**
 * 过期
 *
 */
public class MyVouchersExpiredFragment extends MyVouchersBaseFragment {

    @Override
    protected void setQueryStatus() {
        this.mQueryStatus = 0;
    }

    @Override
    protected void handleViews() {

    }

    @Override
    protected void addOnRecyclerItemTouchListener() {

    }
}
