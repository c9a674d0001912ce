/*
 * Base fragment for a list that loads page by page into a RecyclerView, using a PageController to
 * track the current page. initView runs the subclass hooks in order, with initAdapter called
 * inside setAdapters and before the load-more listener is attached. refresh goes back to the first
 * page and asks the subclass to fetch it through searchForMore. Scrolling to the end moves to the
 * next page and fetches again. The subclass sends each page to displayData, which either replaces
 * or appends the list and then turns further loading on or off based on hasNextPage.
 */
package com.caldalix.salesandmarket.ui.common.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.util.PageController;

import java.util.List;

public abstract class PagingBaseFragment extends BaseFragment {

    protected PageController mPageController = new PageController();
    protected int mPageSize;
    protected RecyclerView mRecyclerView;
    protected BaseQuickAdapter mAdapter;
    protected View mNoDataView;

    @Override
    protected void initView() {
        initData();
        findViews();
        handleViews();
        // setPageSize runs after the views are found and before the adapter exists, so a subclass
        // cannot use mAdapter inside it.
        setPageSize();
        setAdapters();
        setLayoutManagers();
        setListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycler_view;
    }

    @Override
    protected void getDataFromServer() {
        refresh();
    }

    protected void findViews() {
        mRecyclerView = mView.findViewById(R.id.recycler);
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setAdapters() {
        initAdapter();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page moves forward before the fetch so that searchForMore reads the new page
                // number.
                mPageController.nextPage();
                searchForMore();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    protected void setListeners() {
        addOnRecyclerItemTouchListener();
    }

    public void refresh() {
        mPageController.firstPage();
        // Load-more stays off while the first page loads, so a scroll cannot request page two
        // before page one arrives; displayData turns it back on.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    protected void displayData(final List data) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A page above 1 means a load-more result, which is appended; otherwise the
                    // list is replaced.
                    if (mPageController.getCurrentPage() > 1) {
                        mAdapter.addData(data);
                    } else {
                        mAdapter.setNewData(data);
                        // data must not be null here; an empty first page shows the no-data view.
                        if (data.isEmpty()) {
                            mAdapter.setEmptyView(mNoDataView);
                        }
                    }
                    // The loading state ends first, then either more pages stay available or the
                    // list is marked as fully loaded so no more requests fire.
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

    protected abstract void initData();

    protected abstract void handleViews();

    protected abstract void setPageSize();

    protected abstract void initAdapter();

    protected abstract void setLayoutManagers();

    protected abstract void addOnRecyclerItemTouchListener();

    protected abstract void searchForMore();

}
