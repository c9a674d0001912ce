/*
 * Shows writer search results as a two-column grid. searchForMore requests one page of writers for
 * the keywords, maps them to Writer beans and updates the adapter on the UI thread. Page 1
 * replaces the data and puts a full-width count header first, and later pages are appended.
 * Tapping a normal item opens the writer detail screen with its id. A failed or data-less response
 * stops the refresh spinner and marks load-more as failed.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.WriterAdapter2;
import com.caldalix.salesandmarket.data.bean.Writer;
import com.caldalix.salesandmarket.data.net.model.WriterModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.WriterResult;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public class SearchWriterFragment extends SearchBaseFragment {
    @Override
    protected void initData() {
    }

    @Override
    protected void handleViews() {
    }

    @Override
    protected void setPageSize() {
        // 20 is even, so a full page fills ten whole rows of the 2-column grid.
        mPageSize = 20;
    }

    @Override
    protected void setLayoutManagers() {
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // data items take one column, the result header spans the full row
                return (mAdapter.getItemViewType(position) == Writer.LAYOUT_NORMAL) ? 1 : 2;
            }
        });
        mRecyclerView.setLayoutManager(manager);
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
                // The header row at position 0 is also a Writer, so the type check keeps taps on
                // it from opening a detail screen.
                Writer item = (Writer) adapter.getItem(position);
                if (item.getItemType() == Writer.LAYOUT_NORMAL) {
                    Intent intent = new Intent(mContext, WriterDetailActivity.class);
                    intent.putExtra("writer_id", item.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void searchForMore() {
        // Page and size go out as decimal strings built by concatenation, for example "1" and "20"
        // for the first page.
        ApiUtil.getWriterList("0", mPageController.getCurrentPage() + "",
                mPageSize + "", mKeywords, new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        // The instanceof test guards the cast; any other result type or a
                        // non-success code ends in showLoadFailed.
                        if (result.result == ResponseResult.SUCCESS && result instanceof WriterResult) {
                            final WriterResult writerResult = (WriterResult) result;
                            List<WriterModel> data = writerResult.data;
                            // A null data list counts as a failure, while an empty list is shown,
                            // which on page 1 leaves only the header.
                            if (data != null) {
                                final List<Writer> beanList =
                                        DataMapper.writers(data, Writer.LAYOUT_NORMAL);
                                // No view is touched when the fragment has lost its activity, and
                                // the response is then ignored.
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSrl.setRefreshing(false);
                                            // Page 1 (first search or refresh) replaces
                                            // everything, and later pages are appended after the
                                            // rows already shown.
                                            if (mPageController.getCurrentPage() > 1) {
                                                mAdapter.addData(beanList);
                                            } else {
                                                // The header is a LAYOUT_TEXT Writer whose text
                                                // includes totalCount; at index 0 it spans both
                                                // columns.
                                                beanList.add(0, new Writer(Writer.LAYOUT_TEXT, 0, "", "共" + writerResult.totalCount + "条结果", ""));
                                                mAdapter.setNewData(beanList);
                                            }
                                            // The load is marked complete first, and then
                                            // hasNextPage either re-enables load-more or shows the
                                            // end state.
                                            mAdapter.loadMoreComplete();
                                            if (mPageController.hasNextPage()) {
                                                mAdapter.setEnableLoadMore(true);
                                            } else {
                                                mAdapter.loadMoreEnd(false);
                                            }
                                        }
                                    });
                                }
                                // Reached for any non-null data, so showLoadFailed runs only for
                                // the failure branches above.
                                return;
                            }
                        }
                        showLoadFailed();
                    }
                });
    }

    /**
     * Stops the spinner and flags the load-more footer as failed, without changing the current
     * page.
     */
    private void showLoadFailed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSrl.setRefreshing(false);
                    mAdapter.loadMoreFail();
                }
            });
        }
    }

}
