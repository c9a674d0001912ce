/*
 * Adds pull-to-refresh to the paging list using a SwipeRefreshLayout from the refresh_recycler
 * layout. A swipe calls refresh, which resets to the first page. The spinner is shown for the
 * first server load and hidden when any result reaches displayData.
 */
package com.caldalix.salesandmarket.ui.common.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.util.Utility;

import java.util.List;

public abstract class RefreshPagingBaseFragment extends PagingBaseFragment {

    protected SwipeRefreshLayout mSrl;

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycler;
    }

    @Override
    protected void getDataFromServer() {
        // The spinner is started by hand because a programmatic load does not trigger it.
        mSrl.setRefreshing(true);
        super.getDataFromServer();
    }

    @Override
    protected void findViews() {
        // mSrl is looked up before the parent's lookup, so it is ready for setListeners, which
        // runs later in initView.
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        super.findViews();
    }

    @Override
    protected void setListeners() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        super.setListeners();
    }

    @Override
    protected void displayData(final List data) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared for every result, whether it is the first page or an appended one.
                    mSrl.setRefreshing(false);
                    if (mPageController.getCurrentPage() > 1) {
                        mAdapter.addData(data);
                    } else {
                        // Unlike the parent, an empty first page does not set the no-data view
                        // here.
                        mAdapter.setNewData(data);
                    }
                    mAdapter.loadMoreComplete();
                    if (mPageController.hasNextPage()) {
                        mAdapter.setEnableLoadMore(true);
                    } else {
                        mAdapter.loadMoreEnd(false);
                    }
                }
            });
        }
    }
}
