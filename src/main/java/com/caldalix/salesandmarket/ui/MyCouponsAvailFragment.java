/*
 * Shows the unused-coupons tab of the coupon screen, building on MyCouponsBaseFragment. After the
 * base view is set up, it registers a local receiver that calls refresh on each REDEMPTION_CODE
 * broadcast, and it unregisters that receiver in onDestroyView, so it listens only while its view
 * exists.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.caldalix.salesandmarket.util.constant.CouponState;

/**
 * Unused-coupons tab. It reloads its list whenever a local
 * "com.caldalix.salesandmarket.REDEMPTION_CODE" broadcast arrives.
 */
public class MyCouponsAvailFragment extends MyCouponsBaseFragment {

    private MyReceiver mReceiver = new MyReceiver();

    @Override
    protected void initView() {
        // The base setup runs first, then registration uses mContext for the LocalBroadcastManager
        // instance.
        super.initView();
        registerMyReceiver();
    }

    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.REDEMPTION_CODE");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration done in initView, before the base teardown runs.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    void setQueryStatus() {
        // CouponState.AVAILABLE is the status value that sets this tab apart from the used and
        // expired tabs.
        mQueryStatus = CouponState.AVAILABLE;
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matches the action against the string registered above. Any other action does
            // nothing.
            switch (intent.getAction()) {
                case "com.caldalix.salesandmarket.REDEMPTION_CODE":
                    refresh();
                    break;
            }

        }
    }
}
