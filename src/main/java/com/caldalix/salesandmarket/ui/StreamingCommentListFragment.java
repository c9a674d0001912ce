/*
 * Comment list shared by the on-demand and live detail screens, showing rows in a vertical list
 * backed by CommentAdapter2; only the layout manager, page size and adapter are configured here.
 */
package com.caldalix.salesandmarket.ui;

import android.support.v7.widget.LinearLayoutManager;

import com.caldalix.salesandmarket.data.adapter.CommentAdapter2;
import com.caldalix.salesandmarket.ui.common.fragment.PagingBaseFragment;

/**
 * 点播和直播评论列表
 */
public class StreamingCommentListFragment extends PagingBaseFragment {

    @Override
    protected void initData() {

    }

    @Override
    protected void handleViews() {

    }

    @Override
    protected void setPageSize() {
        // 20 rows per page.
        mPageSize = 20;
    }

    @Override
    protected void setLayoutManagers() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initAdapter() {
        mAdapter = new CommentAdapter2();
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {

    }

    @Override
    protected void searchForMore() {

    }
}
