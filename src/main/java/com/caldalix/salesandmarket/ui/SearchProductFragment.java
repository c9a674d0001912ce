package com.caldalix.salesandmarket.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.caldalix.salesandmarket.data.adapter.WriterAdapter2;
import com.caldalix.salesandmarket.ui.common.fragment.RefreshPagingBaseFragment;

public class SearchProductFragment extends RefreshPagingBaseFragment {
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
        mAdapter = new WriterAdapter2();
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
        mSrl.setRefreshing(false);
    }
}
