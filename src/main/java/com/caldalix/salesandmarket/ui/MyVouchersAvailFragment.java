/*
 * Unused-voucher tab that queries with status 1. It registers a local receiver for the
 * REDEMPTION_CODE action in handleViews, removes it in onDestroy, and reloads its list whenever
 * that action arrives.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 未用
 *
 */
public class MyVouchersAvailFragment extends MyVouchersBaseFragment {

    /**
     * Created with the fragment, so one instance is used for both register and unregister.
     */
    private MyReceiver mReceiver = new MyReceiver();

    @Override
    protected void setQueryStatus() {
        this.mQueryStatus = 1;
    }

    @Override
    protected void handleViews() {
        //注册广播，当用户使用兑换码兑换代金券之后，拉取数据
        registerMyReceiver();
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {

    }

    private void registerMyReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.REDEMPTION_CODE");

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mReceiver);
    }


    /**
     * An inner class, so its refresh call reloads the enclosing fragment's list.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the REDEMPTION_CODE action triggers a reload; any other action is ignored.
            switch (action){
                case "com.caldalix.salesandmarket.REDEMPTION_CODE":
                    refresh();
                    break;
            }
        }
    }

}
