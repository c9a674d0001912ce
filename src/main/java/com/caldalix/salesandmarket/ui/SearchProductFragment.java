/*
 * Shows product search results as a vertical list of twenty rows per page. searchForMore asks
 * partList for the current page with the search keywords, records the reported total page count on
 * the page controller and hands mapped ShopProduct rows to displayData. A null response, a
 * non-success code or missing data moves the page controller back one page and marks load-more as
 * failed on the UI thread.
 */
package com.caldalix.salesandmarket.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ShopProductAdapter2;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.PartListResult;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

public class SearchProductFragment extends SearchBaseFragment {
    @Override
    protected void initData() {
    }

    @Override
    protected void handleViews() {
    }

    @Override
    protected void setPageSize() {
        mPageSize = 20;
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected void initAdapter() {
        // The product rows open ShopProductDetailActivity themselves, as in ShopListActivity.
        mAdapter = new ShopProductAdapter2();
        // mNoDataView appears whenever the adapter holds no rows.
        mAdapter.setEmptyView(mNoDataView);
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
    }

    @Override
    protected void searchForMore() {
        // All categories, any payment, default sort ("1"), as ShopListActivity asks them.
        ApiUtil.partList("", String.valueOf(mPageController.getCurrentPage()), String.valueOf(mPageSize),
                mKeywords, "", "1", new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        // The null check on the next line covers a null result, but the cast
                        // itself expects a PartListResult from this listener.
                        PartListResult response = (PartListResult) result;
                        if (response != null && response.result == ResponseResult.SUCCESS && response.data != null) {
                            // The total page count is taken from every successful response before
                            // the rows are handed on.
                            mPageController.setTotalPages(response.totalPage);
                            displayData(DataMapper.PartListModel2ShopProduct(response.data));
                            return;
                        }
                        showLoadFailed();
                    }
                });
    }

    private void showLoadFailed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSrl.setRefreshing(false);
                    // Moves the page controller back one page after a failed request, for example
                    // from 3 to 2.
                    mPageController.previousPage();
                    mAdapter.loadMoreFail();
                }
            });
        }
    }
}
