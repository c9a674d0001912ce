/*
 * Lists bills queried with status "2" and adds no extra views or listeners.
 */
package com.caldalix.salesandmarket.ui;

public class MyReceptionListShipFragment extends MyReceptionListBaseFragment {

    @Override
    protected void setStatus() {
        this.mStatus = "2";
    }

    @Override
    protected void handleViews() {

    }
}
