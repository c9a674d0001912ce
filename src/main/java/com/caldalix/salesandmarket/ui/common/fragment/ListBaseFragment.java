/*
 * Base fragment that shows one list in a RecyclerView taken from the recycler_view layout.
 * initView calls the subclass hooks in a fixed order: initData, view lookup, adapter creation and
 * binding, then the layout manager. getDataFromServer hands loading to the subclass's refresh, and
 * the subclass sends results back through displayData, which replaces the adapter's whole list on
 * the UI thread.
 */
package com.caldalix.salesandmarket.ui.common.fragment;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.caldalix.salesandmarket.R;

import java.util.List;

public abstract class ListBaseFragment extends BaseFragment {

    protected RecyclerView mRecyclerView;
    protected BaseQuickAdapter mAdapter;
    protected View mNoDataView;

    @Override
    protected void initView() {
        initData();
        findViews();
        setAdapter();
        setLayoutManager();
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
        // Inflated against the recycler's parent only to get layout params and not attached,
        // because the adapter shows it itself whenever its list is empty.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setAdapter() {
        initAdapter();
        // initAdapter must have assigned mAdapter by now, or this line throws a
        // NullPointerException.
        mAdapter.setEmptyView(mNoDataView);
        mRecyclerView.setAdapter(mAdapter);
    }

    protected void displayData(final List data) {
        FragmentActivity activity = getActivity();
        // When the fragment is detached there is no activity, so the data is dropped silently.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.setNewData(data);
                }
            });
        }
    }

    protected abstract void initData();

    protected abstract void initAdapter();

    protected abstract void setLayoutManager();

    protected abstract void refresh();

}
