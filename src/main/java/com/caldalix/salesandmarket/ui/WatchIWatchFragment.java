/*
 * Shows a paged, pull-to-refresh list of watch records fetched for the stored user, and routes
 * taps on them. initView builds views, adapter and listeners; getDataFromServer then reads user_id
 * and calls refresh, which resets to page one before searchForMore builds a signed query and sends
 * it with OkHttp. Responses arrive off the main thread and are posted to the UI thread, where page
 * one replaces the list and later pages are appended. The PageController's page number and the
 * mRetryPage flag together decide whether the next load-more request advances or repeats a page.
 * Audio answers are sent as a local broadcast for WatchActivity to play; text answers open a
 * dialog.
 */
package com.caldalix.salesandmarket.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.WatchAdapter2;
import com.caldalix.salesandmarket.data.bean.Watch;
import com.caldalix.salesandmarket.data.net.response.MyWatchResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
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

public class WatchIWatchFragment extends BaseFragment {

    /**
     * Sent as the pageSize query parameter on every request and included in the signed parameters.
     */
    private static final int PAGE_SIZE = 10;

    private PageController mPageController = new PageController();

    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;

    private WatchAdapter2 mAdapter;

    private View mNoDataView;

    /**
     * Read from the default SharedPreferences in getDataFromServer; 0 when no value is stored.
     */
    private int mUserId;

    /**
     * Set when a page after the first fails to load, so the next load-more request fetches the
     * same page again; for example, if page 3 fails, the flag becomes true and the next request
     * loads page 3 and clears it.
     */
    private boolean mRetryPage;

    @Override
    protected void initView() {
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycler;
    }

    @Override
    protected void getDataFromServer() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mUserId = sharedPreferences.getInt("user_id", 0);

        // The spinner is turned on here because refresh itself never shows it, while a swipe shows
        // it on its own.
        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.recycler);

        // The parent is passed only to get layout params; it is not attached, because the adapter
        // places this view itself as its empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new WatchAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (!mRetryPage) {
                    mPageController.nextPage();
                }
                mRetryPage = false;
                searchForMore();
            }
        });
        mAdapter.setOnWatchClickListener(new OnWatchClickListener() {
            @Override
            public void onWatchClick(Watch watch) {
                // Answer type 1 is treated as audio; every other value shows the text answer.
                if (watch.getAnswerType() == 1) {
                    String musicUrl = watch.getAudioUrl();
                    if (TextUtils.isEmpty(musicUrl)) {
                        Toast.makeText(mContext, "音频资源已损坏", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The action must match the filter WatchActivity registers, since that
                    // activity owns the player.
                    Intent intent = new Intent("com.caldalix.salesandmarket.PLAY_ANSWER");
                    intent.putExtra("answer_url", "" + musicUrl);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } else {
                    new AlertDialog.Builder(mContext)
                            .setMessage(watch.getAnswer())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create().show();
                }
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
        mRetryPage = false;
        // Load-more stays off while page one loads, so a load-more request cannot race the
        // refresh; only the success handler turns it back on, and only when more pages exist.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        // A LinkedHashMap keeps insertion order, so the parameters reach Md5Data in the same order
        // they are appended to the URL; each one goes into both.
        LinkedHashMap<String, String> signMap = new LinkedHashMap<>();

        String urlGetQuestionList = "http://203.0.113.10:80/api/account/getMyAuditList";

        urlGetQuestionList = StringUtil.addURLParam(urlGetQuestionList, "userId", "" + mUserId);
        signMap.put("userId", "" + mUserId);

        // The type parameter is fixed at 1 for this list.
        urlGetQuestionList = StringUtil.addURLParam(urlGetQuestionList, "type", "" + 1);
        signMap.put("type", "" + 1);

        urlGetQuestionList = StringUtil.addURLParam(urlGetQuestionList, "pageNow", "" + mPageController.getCurrentPage());
        signMap.put("pageNow", "" + mPageController.getCurrentPage());

        urlGetQuestionList = StringUtil.addURLParam(urlGetQuestionList, "pageSize", "" + PAGE_SIZE);
        signMap.put("pageSize", "" + PAGE_SIZE);

        // The signature is computed over the four parameters and appended last as "sign"; it is
        // not itself part of the signed map.
        String md5Sign = EncryptUtil.Md5Data(signMap);
        urlGetQuestionList = StringUtil.addURLParam(urlGetQuestionList, "sign", md5Sign);

        LogUtil.w("I watch", urlGetQuestionList);
        HttpUtil.sendOkHttpRequest(urlGetQuestionList, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSrl.setRefreshing(false);
                            // A failure on page one only stops the spinner and keeps the old list;
                            // a later page marks a retry and shows the load-more failure footer.
                            if (mPageController.getCurrentPage() > 1) {
                                mRetryPage = true;
                                mAdapter.loadMoreFail();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read on OkHttp's callback thread, before any UI work.
                final String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    MyWatchResult result = new Gson().fromJson(responseText, MyWatchResult.class);
                    if (result.result == ResponseResult.SUCCESS) {
                        // Total pages are stored before the UI post, so hasNextPage on the UI
                        // thread already sees the new count.
                        mPageController.setTotalPages(result.totalPage);

                        final List<Watch> beans = DataMapper.watches(result.data);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSrl.setRefreshing(false);

                                    // The current page decides between appending and replacing;
                                    // any page-one result, including an empty one, replaces the
                                    // old data and can show the empty view.
                                    if (mPageController.getCurrentPage() > 1) {
                                        mAdapter.addData(beans);
                                    } else {
                                        mAdapter.setNewData(beans);
                                    }
                                    mAdapter.loadMoreComplete();
                                    // When no further page exists, loadMoreEnd stops further
                                    // load-more requests.
                                    if (mPageController.hasNextPage()) {
                                        mAdapter.setEnableLoadMore(true);
                                    } else {
                                        mAdapter.loadMoreEnd(false);
                                    }
                                }
                            });
                        }
                        // The return skips showLoadFailed; a non-JSON body or a non-success result
                        // falls through to it.
                        return;
                    }
                }
                showLoadFailed();
            }
        });
    }

    /**
     * Applies the same UI handling as a network failure, so parse and server errors also trigger a
     * page retry.
     */
    private void showLoadFailed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSrl.setRefreshing(false);
                    if (mPageController.getCurrentPage() > 1) {
                        mRetryPage = true;
                        mAdapter.loadMoreFail();
                    }
                }
            });
        }
    }

    /**
     * Callback type that WatchAdapter2 takes for item taps; this fragment supplies the only
     * implementation shown.
     */
    public interface OnWatchClickListener {

        void onWatchClick(Watch watch);
    }
}
