/*
 * Lists the user's sales records in a vertical list, loaded page by page over HTTP, with
 * pull-to-refresh and load-more. It shares the grid screen's flow of refresh(), a signed
 * searchForMore request and a UI-thread update that replaces page one and appends later pages.
 * Each request captures the page it was built for, and both success and failure callbacks drop
 * their result when mPageController has since moved to another page. A failed later page is not
 * rolled back; instead mLoadMoreFailed makes the next load-more request repeat the same page
 * without advancing.
 */
package com.caldalix.salesandmarket.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.SalesRecordAdapter2;
import com.caldalix.salesandmarket.data.bean.SalesRecord;
import com.caldalix.salesandmarket.data.net.response.SalesRecordResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SalesRecordsActivity extends BaseActivity {

    /**
     * Records requested per page; sent as pageSize and included in the signed parameters.
     */
    private static final int PAGE_SIZE = 30;

    private TextView mTvToolbarTitle;
    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private SalesRecordAdapter2 mAdapter;
    private View mNoDataView;

    private PageController mPageController = new PageController();
    private int mUserId;
    /**
     * Set when a later page fails; the next load-more then reuses the current page instead of
     * advancing, and clears the flag. refresh also clears it.
     */
    private boolean mLoadMoreFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_refresh_recycler);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = sharedPreferences.getInt("user_id", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();

        setLayoutManagers();

        setAdapters();

        setListeners();

        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mTvToolbarTitle.setText(R.string.sales_records);

        mSrl = (SwipeRefreshLayout) findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);

        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data,
                (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new SalesRecordAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // For example, page 3 fails: the flag is set and the page stays 3. The next
                // load-more sees the flag, skips nextPage, clears it and requests page 3 again.
                if (!mLoadMoreFailed) {
                    mPageController.nextPage();
                }
                mLoadMoreFailed = false;
                searchForMore();
            }
        });
        mAdapter.setEmptyView(mNoDataView);

        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void refresh() {
        mPageController.firstPage();
        // Drops any pending retry, so the first load-more after a refresh advances normally from
        // page one.
        mLoadMoreFailed = false;
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        // Captured so the callbacks can tell whether the controller has moved on since this
        // request was sent, for example after a refresh reset it to page 1.
        final int page = mPageController.getCurrentPage();
        Map<String, String> paramMap = new LinkedHashMap<>();

        String url = "http://203.0.113.10:80/api/teacher/getMySaleLog";
        url = StringUtil.addURLParam(url, "userId", mUserId + "");
        paramMap.put("userId", mUserId + "");
        url = StringUtil.addURLParam(url, "page", mPageController.getCurrentPage() + "");
        paramMap.put("page", mPageController.getCurrentPage() + "");
        url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
        paramMap.put("pageSize", PAGE_SIZE + "");

        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(paramMap));
        LogUtil.w("SALES_RECORD_LIST", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner stops even when handleLoadFailed then discards the failure
                        // as stale.
                        mSrl.setRefreshing(false);
                        handleLoadFailed(page);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();

                if (Utility.isJson(responseText)) {
                    Gson gson = new Gson();
                    final SalesRecordResult salesRecordResult = gson.fromJson(responseText, SalesRecordResult.class);
                    if (salesRecordResult.result == ResponseResult.SUCCESS) {
                        mPageController.setTotalPages(salesRecordResult.totalPage);

                        // isFirstPage is passed so the mapper knows whether this batch starts the
                        // list.
                        final List<SalesRecord> beanList = DataMapper.salesRecords(salesRecordResult.data, mPageController.isFirstPage());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stale reply: page 2 is requested, then a refresh moves to page
                                // 1. Page 2's reply arrives with 2 != 1 and is dropped, so it is
                                // not appended to the refreshed list and does not stop the refresh
                                // spinner.
                                if (page != mPageController.getCurrentPage()) {
                                    return;
                                }
                                mSrl.setRefreshing(false);
                                // Page 1 replaces the adapter's data and any later page is
                                // appended, as in the book grid.
                                if (mPageController.getCurrentPage() > 1) {
                                    mAdapter.addData(beanList);
                                } else {
                                    mAdapter.setNewData(beanList);
                                    int count = beanList.size();
                                }

                                // Ends the loading state, then either re-enables load-more or
                                // marks the end of the list with loadMoreEnd(false).
                                mAdapter.loadMoreComplete();
                                if (mPageController.hasNextPage()) {
                                    mAdapter.setEnableLoadMore(true);
                                } else {
                                    mAdapter.loadMoreEnd(false);
                                }
                            }
                        });
                        return;
                    }
                }
                // A body that is not JSON, or a result other than SUCCESS, takes the same failure
                // path as a network error; here the spinner is stopped inside handleLoadFailed,
                // and only when the page is still current.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleLoadFailed(page);
                    }
                });
            }
        });
    }

    /**
     * Runs on the UI thread and ignores failures for a page that is no longer current. A page-one
     * failure only stops the spinner and keeps the existing list; a later-page failure sets the
     * retry flag and shows the adapter's failed state, leaving the page number where it is so the
     * retry asks for it again.
     */
    private void handleLoadFailed(int page) {
        if (page != mPageController.getCurrentPage()) {
            return;
        }
        mSrl.setRefreshing(false);
        if (page > 1) {
            mLoadMoreFailed = true;
            mAdapter.loadMoreFail();
        }
    }
}
