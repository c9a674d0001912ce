/*
 * Base screen for a swipe-to-refresh RecyclerView list that loads data one page at a time.
 * onCreate wires the views, adapter and listeners in a fixed order and then starts the first load.
 * Both the pull gesture and the adapter's load-more callback move mPageController and then call
 * the subclass's searchForMore, which must hand each page's results back through displayData. The
 * page number held in mPageController decides whether results replace the list or extend it.
 */
package com.caldalix.salesandmarket.ui.common.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.Utility;

import java.util.List;

public abstract class RefreshPagingBaseActivity extends BaseActivity {

    protected SwipeRefreshLayout mSrl;
    protected RecyclerView mRecyclerView;
    protected BaseQuickAdapter mAdapter;
    protected TextView mTvToolbarTitle;
    protected View mNoDataView;
    protected int mPageSize;
    protected PageController mPageController = new PageController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_refresh_recycler);
        initData();
        Utility.initActionBar(this, findViewById(R.id.toolbar));
        findViews();
        handleViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
        // Shows the spinner for the first load; only displayData turns it off.
        mSrl.setRefreshing(true);
        refresh();
    }

    protected abstract void initData();

    private void findViews() {
        mTvToolbarTitle = findViewById(R.id.toolbar_title);
        mSrl = findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = findViewById(R.id.recycler);
        // Inflated against the list's parent to get layout params but not attached; the adapter
        // shows it as its empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    protected abstract void handleViews();

    protected abstract void setLayoutManagers();

    protected void setAdapters() {
        initAdapter();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener(){
            @Override
            public void onLoadMoreRequested() {
                mPageController.nextPage();
                searchForMore();
            }
        });
        mAdapter.setEmptyView(mNoDataView);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Must assign mAdapter, because setAdapters uses it right after this call returns.
     */
    protected abstract void initAdapter();

    private void setListeners() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        addOnRecyclerItemTouchListener();
    }

    protected abstract void addOnRecyclerItemTouchListener();

    protected void refresh() {
        mPageController.firstPage();
        // Load-more stays off while page one reloads, so a scroll cannot request a further page
        // mid-refresh; displayData turns it back on if more pages exist.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    protected abstract void searchForMore();

    /**
     * May be called from any thread, because the work is posted to the UI thread. Example: after a
     * refresh the page is 1 and the list replaces the data; after one load-more the page is 2 and
     * the list is appended.
     */
    protected void displayData(final List list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSrl.setRefreshing(false);
                //处理数据
                if(mPageController.getCurrentPage() > 1){
                    mAdapter.addData(list);
                }else {
                    mAdapter.setNewData(list);
                }
                mAdapter.loadMoreComplete();
                if(mPageController.hasNextPage()){
                    mAdapter.setEnableLoadMore(true);
                }else {
                    // With no further pages, the adapter shows its end-of-list state instead of
                    // enabling another load.
                    mAdapter.loadMoreEnd(false);
                }
            }
        });
    }

}
