/*
 * Used-voucher tab: it queries with status 2, which maps to use flag 2.
 */
package com.caldalix.salesandmarket.ui;

/**
 * 已用
 *
 */
public class MyVouchersUsedFragment extends MyVouchersBaseFragment {

    @Override
    protected void setQueryStatus() {
        this.mQueryStatus = 2;
    }

    @Override
    protected void handleViews() {

    }

    @Override
    protected void addOnRecyclerItemTouchListener() {

    }
}
