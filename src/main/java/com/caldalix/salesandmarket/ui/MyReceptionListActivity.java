/*
 * Shows the receipt-confirmation screen for one order as three tabs (awaiting confirmation,
 * awaiting shipment, confirmed). TabBaseActivity supplies the title list, fragment list, pager and
 * toolbar text view. Each tab fragment receives the ORDER_ID extra in its arguments. A local
 * ON_GOODS_RECEIVED broadcast switches the pager to the confirmed tab. The receiver is registered
 * in initData and removed in onDestroy.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;

public class MyReceptionListActivity extends TabBaseActivity {
    public static final String ORDER_ID = "ORDER_ID";
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;

    @Override
    protected void setLayoutId() {
    }

    @Override
    protected void initData() {
        mTitleDataList.clear();
        // Titles and fragments are added in the same order, so title i names fragment i.
        mTitleDataList.add("待确认");
        mTitleDataList.add("待发货");
        mTitleDataList.add("已确认");

        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // A missing extra gives order id 0. The same Bundle instance is given to all three
        // fragments.
        bundle.putInt(ORDER_ID, intent.getIntExtra(ORDER_ID, 0));

        mFragmentList.clear();
        MyReceptionListConfirmFragment listConfirmFragment = new MyReceptionListConfirmFragment();
        listConfirmFragment.setArguments(bundle);
        mFragmentList.add(listConfirmFragment);
        MyReceptionListShipFragment listShipFragment = new MyReceptionListShipFragment();
        listShipFragment.setArguments(bundle);
        mFragmentList.add(listShipFragment);
        MyReceptionListConfirmedFragment listConfirmedFragment = new MyReceptionListConfirmedFragment();
        listConfirmedFragment.setArguments(bundle);
        mFragmentList.add(listConfirmedFragment);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Index 2 is the third tab, the confirmed list; the intent's contents are not
                // read.
                mViewPager.setCurrentItem(2);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.ON_GOODS_RECEIVED");
        mLocalBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void handleViews() {
        mTxtToolbar.setText("确认收货");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover the case where the activity is destroyed before initData ran.
        if (mLocalBroadcastManager != null && mReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
    }
}
