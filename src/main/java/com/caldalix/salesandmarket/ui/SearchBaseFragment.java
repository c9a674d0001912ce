/*
 * Base for the search-result tabs, adding the search keyword to a paging list. When loading
 * starts, it registers a local receiver for the RESEARCH action that SearchActivity sends on
 * repeat searches. Each refresh copies the activity's current keywords into mKeywords, which
 * subclasses pass to their requests, and only then runs the inherited refresh.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.caldalix.salesandmarket.ui.common.fragment.RefreshPagingBaseFragment;

public abstract class SearchBaseFragment extends RefreshPagingBaseFragment {

    protected String mKeywords;
    protected BroadcastReceiver mReceiver;

    @Override
    protected void getDataFromServer() {
        // The receiver is set up before super.getDataFromServer, so it exists by the time the
        // first load begins.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mReceiver, new IntentFilter("com.caldalix.salesandmarket.RESEARCH"));
        super.getDataFromServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in getDataFromServer, so a destroyed tab gets no more
        // RESEARCH broadcasts.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    @Override
    public void refresh() {
        // The reload runs only while the fragment is attached to a SearchActivity. Otherwise there
        // is no source for the keywords, and nothing is refreshed.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof SearchActivity) {
                SearchActivity searchActivity = (SearchActivity) activity;
                mKeywords = searchActivity.getKeywords();
                super.refresh();
            }
        }
    }
}
