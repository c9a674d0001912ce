/*
 * Shows the signed-in user's transaction records as a paged list with pull-to-refresh. onCreate
 * wires the views and starts the first load. A pull-to-refresh calls refresh(), which resets to
 * page 1, and the adapter's load-more callback advances the page; both end in searchForMore().
 * That method sends a signed request with its parameters in the URL, then on the UI thread either
 * replaces or appends rows and updates the load-more state, or hands off to onLoadFailed().
 * mPageController is the shared page cursor, and each reply is checked against it so only the
 * latest request's result is applied.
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
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.TransactionRecordMonthAdapter2;
import com.caldalix.salesandmarket.data.bean.TransactionRecordMonth;
import com.caldalix.salesandmarket.data.net.model.TransactionRecordMonthModel;
import com.caldalix.salesandmarket.data.net.response.TransactionResult;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TransactionRecordsActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    /**
     * Sent as the pageSize parameter on every request, and included in the parameter map that the
     * sign value is computed from.
     */
    private static final int PAGE_SIZE = 1;

    private TransactionRecordMonthAdapter2 mAdapter;

    private int mUserId;

    private SwipeRefreshLayout mSrl;

    /**
     * Page cursor shared by refresh, load-more, the response handler and onLoadFailed. Its current
     * page is read both when a request is built and again when the reply arrives.
     */
    private PageController mPageController = new PageController();

    /**
     * Handed to the adapter as its empty view, so it shows when the list has no rows.
     */
    private View mNoDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_records);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to 0 when no user id has been saved; the value is sent as userId unchanged.
        mUserId = pref.getInt("user_id", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();

        // The spinner is turned on by hand because this first refresh() is not started by a swipe;
        // the success handler or onLoadFailed turns it off.
        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mSrl = (SwipeRefreshLayout) findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Inflated against the RecyclerView's parent so its layout params resolve, but not
        // attached (false), because the adapter adds it itself as the empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup)mRecyclerView.getParent(), false);

    }

    private void setLayoutManagers() {
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(lm);
    }

    private void setAdapters() {
        mAdapter = new TransactionRecordMonthAdapter2();

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request. If this load fails, onLoadFailed steps
                // it back, so the next load-more asks for the same page again.
                mPageController.nextPage();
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

        // Load-more is switched off while page 1 loads, so scrolling cannot start a request for a
        // later page on the old list. The success handler turns it back on when more pages exist.
        mAdapter.setEnableLoadMore(false);

        searchForMore();
    }

    private void searchForMore() {
        // LinkedHashMap keeps insertion order, so the map passed to Md5Data holds userId, pageNow
        // and pageSize in the same order they are added to the URL. The sign value itself is not
        // in the map.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        String address = "http://203.0.113.1:80/api/account/getUserAccountLog";
        address = StringUtil.addURLParam(address, "userId", "" + mUserId);
        map.put("userId", "" + mUserId);
        address = StringUtil.addURLParam(address, "pageNow", "" + mPageController.getCurrentPage());
        map.put("pageNow", "" + mPageController.getCurrentPage());
        address = StringUtil.addURLParam(address, "pageSize", "" + PAGE_SIZE);
        map.put("pageSize", "" + PAGE_SIZE);
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(map));

        LogUtil.w("TRANSACTION_RECORDS", address);

        // Captures the page this request is for. If the cursor has moved when the reply arrives,
        // the reply is dropped in both the success and the failure path. For example, a load-more
        // sets the page to 3, then a pull-to-refresh resets it to 1, so the reply for page 3 is
        // ignored.
        final int page = mPageController.getCurrentPage();

        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onLoadFailed(page);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls this on its worker thread, so every view change below goes through
                // runOnUiThread.
                String responseText = response.body().string();

                if (Utility.isJson(responseText)) {
                    Gson gson = new Gson();
                    final TransactionResult transactionResult = gson.fromJson(responseText, TransactionResult.class);

                    if (transactionResult.result == ResponseResult.SUCCESS) {
                        // Stored before the UI-thread step, which reads it through hasNextPage().
                        mPageController.setTotalPages(transactionResult.tatalPage);

                        final List<TransactionRecordMonthModel> transactionRecordMonthModels = transactionResult.data;

                        if (transactionRecordMonthModels != null) {
                            final List<TransactionRecordMonth> transactionRecordMonths = DataMapper.transactionRecordMonths(transactionRecordMonthModels);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (page != mPageController.getCurrentPage()) {
                                        return;
                                    }

                                    mSrl.setRefreshing(false);

                                    // Pages after the first are appended. Page 1, whether from
                                    // onCreate or a pull-to-refresh, replaces the whole list and
                                    // so also clears rows from earlier pages.
                                    if (mPageController.getCurrentPage() > 1) {
                                        mAdapter.addData(transactionRecordMonths);
                                    } else {
                                        mAdapter.setNewData(transactionRecordMonths);
                                        transactionRecordMonths.size();
                                    }

                                    // Closes the current load-more footer, then either re-enables
                                    // load-more or, when no further page exists, shows the
                                    // end-of-list footer; passing false keeps that footer visible.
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
                }
                // Reached for a body that is not JSON, a result other than SUCCESS, or null data.
                onLoadFailed(page);
            }
        });
    }

    /**
     * On the UI thread this drops stale pages the same way the success path does. It then stops
     * the spinner, steps the page back, marks the load-more footer as failed so the user can
     * retry, and shows a short toast.
     */
    private void onLoadFailed(final int page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (page != mPageController.getCurrentPage()) {
                    return;
                }
                mSrl.setRefreshing(false);
                mPageController.previousPage();
                mAdapter.loadMoreFail();
                Toast.makeText(TransactionRecordsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
