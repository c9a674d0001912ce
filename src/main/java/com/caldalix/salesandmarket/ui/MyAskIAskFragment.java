/*
 * Shows the signed-in user's own questions as a paged, pull-to-refresh list and lets a tap reveal
 * the answer. initView reads the user id and type from default preferences, wires views, adapter
 * and listeners, then starts the first load. refresh resets mPageController to page one, and
 * searchForMore fetches whatever page the controller holds, so paging state lives in
 * mPageController: it is advanced before a load and stepped back when a later page fails. Results
 * arrive on an OkHttp thread and are applied to the adapter on the UI thread. Text answers open in
 * a dialog; audio answers go out as a local PLAY_ANSWER broadcast, which MyAskOrdinaryActivity
 * receives and plays.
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
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.AskAdapter2;
import com.caldalix.salesandmarket.data.bean.Ask;
import com.caldalix.salesandmarket.data.net.response.AskListResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.constant.UserType;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 功能:     我的问答-我问
 */

public class MyAskIAskFragment extends BaseFragment {

    /**
     * Sent as pageSize on every request; whether load-more stays enabled afterwards depends on the
     * total page count the server reports.
     */
    private static final int PAGE_SIZE = 10;

    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private View mNoDataView;
    private AskAdapter2 mAdapter;

    private PageController mPageController = new PageController();

    private int mUserId;
    private int mUserType;

    /**
     * Last tapped ask; the audio branch reads its music URL from this field, which holds the same
     * object as the click parameter.
     */
    private Ask mAsk;

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycler;
    }

    @Override
    protected void initView() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Missing preferences fall back to user id 0 and UserType.ORDINARY, and these values are
        // sent as they are.
        mUserId = preferences.getInt("user_id", 0);
        mUserType = preferences.getInt("user_type", UserType.ORDINARY);

        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
        // The spinner is turned on here because refresh() itself does not show it, while
        // pull-to-refresh shows it through the gesture.
        mSrl.setRefreshing(true);
        refresh();
    }

    /**
     * Left empty because loading starts from initView through refresh().
     */
    @Override
    protected void getDataFromServer() {

    }

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.recycler);
        // Inflated against the RecyclerView's parent only to get layout params, without attaching
        // it; the adapter shows it as its empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new AskAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before fetching; onFailure steps it back, so a retry asks
                // for the same page again.
                mPageController.nextPage();
                searchForMore();
            }
        });
        mAdapter.setOnAskClickListener(new OnAskClickListener() {
            @Override
            public void onAskClick(final Ask ask) {
                mAsk = ask;
                // Only answer types 1 and 2 are handled; any other value just records mAsk.
                switch (ask.getAnswerType()) {
                    // text answer
                    case 1:

                        AlertDialog dialog = new AlertDialog.Builder(mContext)
                                .setMessage(ask.getAnswer())
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create();
                        dialog.show();
                        break;

                    // audio answer
                    case 2:

                        Intent intent = new Intent("com.caldalix.salesandmarket.PLAY_ANSWER");
                        // A null music URL is sent as an empty string, which the receiving
                        // activity rejects with a toast instead of trying to play it.
                        intent.putExtra("answer_url", mAsk.getMusicUrl() == null ? "" : mAsk.getMusicUrl() + "");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        break;
                }
            }
        });
        mAdapter.setUserType(mUserType);
        mAdapter.setAskType(AskAdapter2.ASK_TYPE_I_ASK);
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
        // Load-more is disabled while page one reloads, so scrolling cannot fire a later-page
        // request at the same time; onResponse enables it again when more pages exist.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Each parameter goes into both the query string and the map, in the same order; the
        // LinkedHashMap keeps that order for the sign computed by EncryptUtil.Md5Data, and the
        // sign itself is appended last without entering the map.
        String url = "http://203.0.113.10:80/api/account/getInterlocutionList";

        url = StringUtil.addURLParam(url, "userId", mUserId + "");
        map.put("userId", mUserId + "");

        url = StringUtil.addURLParam(url, "type", 1 + "");
        map.put("type", 1 + "");

        // Example: on the third page the query carries userId, type=1, pageNow=3 and pageSize=10,
        // followed by the sign.
        url = StringUtil.addURLParam(url, "pageNow", mPageController.getCurrentPage() + "");
        map.put("pageNow", mPageController.getCurrentPage() + "");

        url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
        map.put("pageSize", PAGE_SIZE + "");

        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(map));

        LogUtil.w("I ask", url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on OkHttp's background thread, so UI changes go through runOnUiThread and
                // are skipped once the fragment has no activity.
                e.printStackTrace();
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSrl.setRefreshing(false);
                            int page = mPageController.getCurrentPage();
                            // Only later pages are rolled back. Example: a failed page-3 fetch
                            // resets the page to 2 and marks load-more failed so the adapter can
                            // retry, and the retry calls nextPage to ask for page 3 again. A
                            // failed page 1 only stops the spinner and leaves the list as it was.
                            if (page > 1) {
                                mPageController.previousPage();
                                mAdapter.loadMoreFail();
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    Gson gson = new Gson();
                    AskListResult askListResult = gson.fromJson(responseText, AskListResult.class);
                    // Non-success results and non-JSON bodies are routed into onFailure with an
                    // IOException, so they take the same rollback path as network errors.
                    if (askListResult.result == ResponseResult.SUCCESS) {
                        // Total pages are stored on the background thread before the UI update, so
                        // hasNextPage below sees the new count.
                        mPageController.setTotalPages(askListResult.totalPage);
                        final List<Ask> beanList = DataMapper.asks(askListResult.data);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSrl.setRefreshing(false);
                                    // Later pages append and page one replaces, so a
                                    // pull-to-refresh discards every page loaded before it.
                                    if (mPageController.getCurrentPage() > 1) {
                                        mAdapter.addData(beanList);
                                    } else {
                                        mAdapter.setNewData(beanList);
                                    }
                                    mAdapter.loadMoreComplete();
                                    if (mPageController.hasNextPage()) {
                                        mAdapter.setEnableLoadMore(true);
                                    } else {
                                        // With gone set to false, the adapter ends loading but
                                        // keeps its end-of-list footer visible.
                                        mAdapter.loadMoreEnd(false);
                                    }
                                }
                            });
                        }
                    } else {
                        onFailure(call, new IOException("unexpected result: " + askListResult.result));
                    }
                } else {
                    onFailure(call, new IOException("unexpected response"));
                }
            }
        });
    }

    /**
     * Registered on AskAdapter2 through setOnAskClickListener to receive the tapped Ask.
     */
    public interface OnAskClickListener {
        void onAskClick(Ask ask);
    }

}
