/*
 * Lists bills queried with status "1" and reloads them whenever the ON_GOODS_RECEIVED local
 * broadcast arrives, which MyReceptionListConfirmFragment sends after a successful confirm.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class MyReceptionListConfirmedFragment extends MyReceptionListBaseFragment {

    private BroadcastReceiver mReceiver;

    @Override
    protected void setStatus() {
        this.mStatus = "1";
    }

    @Override
    protected void handleViews() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mReceiver, new IntentFilter("com.caldalix.salesandmarket.ON_GOODS_RECEIVED"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same receiver instance that was registered in handleViews, so the
        // broadcast manager stops holding and calling this fragment.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }
}
