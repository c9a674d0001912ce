/*
 * Shows a paged list of questions fetched from a signed HTTP endpoint, lets the user open answers
 * they have paid for, and starts payment for the rest. initView reads the stored user id and wires
 * views, adapter and listeners. getDataFromServer registers a local broadcast receiver and loads
 * page one through refresh, while adapter load-more calls searchForMore for later pages. Network
 * callbacks post their results to the UI thread, where a check against the current page drops
 * results that are stale. Tapping an unpaid item calls watchQuestion, which opens PayActivity; the
 * receiver later marks the remembered item mWriterAsk as paid.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.caldalix.salesandmarket.data.adapter.WriterAskAdapter2;
import com.caldalix.salesandmarket.data.bean.WriterAsk;
import com.caldalix.salesandmarket.data.net.model.WatchQuestionModel;
import com.caldalix.salesandmarket.data.net.response.QuestionResult;
import com.caldalix.salesandmarket.data.net.response.WatchQuestionResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnWatchQuestionClickListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HomeAskOnlineFragment extends BaseFragment
{
    /**
     * Sent as the pageSize parameter on every list request.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Read from the default preferences key "user_id", 0 when absent; sent in both requests and
     * passed to DataMapper.
     */
    private int mUserId;

    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private View mNoDataView;

    private WriterAskAdapter2 mAdapter;
    /**
     * Holds the current page and the total page count; each request captures its page so late
     * results can be matched against the current page.
     */
    private PageController mPageController = new PageController();
    /**
     * Set when a page after the first fails, so the next load-more retries that page instead of
     * advancing. Example: page 3 fails, the flag becomes true, and the next load-more skips
     * nextPage, requests page 3 again and clears the flag.
     */
    private boolean mLoadMoreFailed;

    private AlertDialog mDialog;

    /**
     * Last item tapped, set on every tap, paid or not; the receiver marks this object as paid.
     */
    private WriterAsk mWriterAsk;

    /**
     * Registered in getDataFromServer and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver;


    @Override
    protected void initView()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mUserId = pref.getInt("user_id", 0);

        // findViews must run first because setAdapters uses mRecyclerView and mNoDataView, and
        // setListeners uses mSrl.
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.refresh_recycler;
    }

    @Override
    protected void getDataFromServer()
    {
        // Marks the selected question as paid once the payment flow reports success
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A broadcast that arrives before any item was tapped is ignored.
                if (mWriterAsk != null)
                {
                    mWriterAsk.setHasPaid(true);
                    List<WriterAsk> data = mAdapter.getData();
                    if (data != null && !data.isEmpty())
                    {
                        // The index comes from the adapter's own list, so it includes the header
                        // item that page one inserts at position 0.
                        mAdapter.notifyItemChanged(data.indexOf(mWriterAsk));
                    }
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent within this app with this
        // action reach it.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
                new IntentFilter("com.caldalix.salesandmarket.WATCH_QUESTION"));

        // refresh() does not show the spinner itself, so the first load turns it on here;
        // pull-to-refresh shows it through the widget.
        mSrl.setRefreshing(true);
        refresh();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    private void findViews()
    {
        mSrl = (SwipeRefreshLayout) mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);

        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler);

        // Inflated against the list's parent for layout params but not attached; the adapter shows
        // it when its data is empty.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data,
                (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers()
    {
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(llm);
    }

    private void setAdapters()
    {
        mAdapter = new WriterAskAdapter2();

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
        {
            @Override
            public void onLoadMoreRequested()
            {
                // After a failure the page counter stays put, so this request retries the failed
                // page.
                if (!mLoadMoreFailed)
                {
                    mPageController.nextPage();
                }
                mLoadMoreFailed = false;
                searchForMore();
            }
        });

        mAdapter.setOnWatchQuestionClickListener(new OnWatchQuestionClickListener()
        {
            @Override
            public void onWatchQuestionClick(WriterAsk wa)
            {
                mWriterAsk = wa;
                // Paid items show the answer according to its type; unpaid ones go through
                // watchQuestion to start payment.
                if (wa.hasPaid())
                {
                    int answerType = wa.getAnswerType();
                    switch (answerType)
                    {
                        case WriterAsk.ANSWER_TEXT:
                            // The confirm button's handler is empty; pressing it just dismisses
                            // the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage(wa.getAnswer())
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            break;

                        case WriterAsk.ANSWER_SOUND:
                            String musicurl = wa.getMusicurl();
                            // With no audio URL a toast is shown and nothing is broadcast.
                            if (TextUtils.isEmpty(musicurl))
                            {
                                Toast.makeText(mContext, "音频资源已损坏", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            // The answer is not played here; the URL is broadcast for whatever
                            // receiver handles PLAY_ANSWER.
                            Intent intent = new Intent("com.caldalix.salesandmarket.PLAY_ANSWER");
                            intent.putExtra("answer_url", musicurl + "");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            break;
                    }
                }
                else
                {
                    watchQuestion(wa);
                }

            }
        });

        // The adapter shows mNoDataView whenever its data list is empty.
        mAdapter.setEmptyView(mNoDataView);

        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners()
    {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refresh();
            }
        });


    }

    /**
     * Resets to page one, clears the failure flag and disables load-more so scrolling cannot start
     * another page while page one loads; the success handler turns it back on when more pages
     * remain.
     */
    private void refresh()
    {
        mPageController.firstPage();
        mLoadMoreFailed = false;
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore()
    {
        // Captured once so both callbacks can compare it with the current page when the response
        // arrives.
        final int page = mPageController.getCurrentPage();
        // The map copies each URL parameter in insertion order; Md5Data signs this map, and the
        // sign itself is appended last without being put in the map.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        String questionListUrl = "http://203.0.113.1:80/api/question/questionList";
        questionListUrl = StringUtil.addURLParam(questionListUrl, "userId", mUserId + "");
        paramMap.put("userId", mUserId + "");
        questionListUrl = StringUtil.addURLParam(questionListUrl, "type", "0");
        paramMap.put("type", "0");
        questionListUrl = StringUtil.addURLParam(questionListUrl, "page",
                mPageController.getCurrentPage() + "");
        paramMap.put("page", mPageController.getCurrentPage() + "");
        questionListUrl = StringUtil.addURLParam(questionListUrl, "pageSize", PAGE_SIZE + "");
        paramMap.put("pageSize", PAGE_SIZE + "");
        questionListUrl = StringUtil.addURLParam(questionListUrl, "sign",
                EncryptUtil.Md5Data(paramMap));

        LogUtil.w("QUESTION_LIST", questionListUrl);
        HttpUtil.sendOkHttpRequest(questionListUrl, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                e.printStackTrace();
                onSearchFailed(page);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // A body that is not JSON counts as a failed request.
                String responseText = response.body().string();
                if (!Utility.isJson(responseText))
                {
                    onSearchFailed(page);
                    return;
                }
                Gson gson = new Gson();
                final QuestionResult result = gson.fromJson(responseText, QuestionResult.class);
                // A well-formed reply whose result code is not SUCCESS also goes to the failure
                // path.
                if (result.result != ResponseResult.SUCCESS)
                {
                    onSearchFailed(page);
                    return;
                }
                // Updated on the callback thread, before the UI-thread post, so hasNextPage below
                // sees the new total.
                mPageController.setTotalPages(result.totalPage);

                final List<WriterAsk> beanList = DataMapper.writerAsks(result.data, true, mUserId);

                FragmentActivity activity = getActivity();
                // If the fragment is no longer attached, the result is dropped.
                if (activity == null)
                {
                    return;
                }
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        // Drops stale results. Example: page 2 is loading when the user pulls to
                        // refresh, the current page resets to 1, and the page-2 result is
                        // discarded here.
                        if (page != mPageController.getCurrentPage())
                        {
                            return;
                        }
                        mSrl.setRefreshing(false);
                        // Later pages are appended; page one replaces all data and gets a header
                        // item first.
                        if (page > 1)
                        {
                            mAdapter.addData(beanList);
                        }
                        else
                        {
                            // Header item carrying the total question count
                            beanList.add(0, new WriterAsk(0, "", result.count, "", "", 0, false, 0,
                                    0, false, "", "", "", 0));
                            mAdapter.setNewData(beanList);
                        }
                        // Ends the current load-more cycle, then either allows the next page or
                        // shows the end state when the controller reports no further page.
                        mAdapter.loadMoreComplete();
                        if (mPageController.hasNextPage())
                        {
                            mAdapter.setEnableLoadMore(true);
                        }
                        else
                        {
                            mAdapter.loadMoreEnd(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * On UI-thread failure handling: a failed first page only stops the spinner and leaves the
     * current data or empty view, while a failed later page sets mLoadMoreFailed and shows the
     * adapter's load-more failure state so the next attempt retries it.
     */
    private void onSearchFailed(final int page)
    {
        FragmentActivity activity = getActivity();
        if (activity == null)
        {
            return;
        }
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Same stale-page check as the success path, so a failure from a superseded
                // request changes nothing.
                if (page != mPageController.getCurrentPage())
                {
                    return;
                }
                mSrl.setRefreshing(false);
                if (page > 1)
                {
                    mLoadMoreFailed = true;
                    mAdapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Sends a signed request with the question id, user id, price and auditType 1. On success it
     * opens PayActivity with the returned amount and pay log id; mWriterAsk still points at this
     * item, so the WATCH_QUESTION broadcast can mark it paid afterwards.
     */
    private void watchQuestion(WriterAsk writerAsk)
    {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        String watchQuestionUrl = "http://203.0.113.1:80/api/question/listenQuestion";
        watchQuestionUrl = StringUtil.addURLParam(watchQuestionUrl, "questionId",
                writerAsk.getId() + "");
        paramMap.put("questionId", writerAsk.getId() + "");
        watchQuestionUrl = StringUtil.addURLParam(watchQuestionUrl, "userId", mUserId + "");
        paramMap.put("userId", mUserId + "");
        watchQuestionUrl = StringUtil.addURLParam(watchQuestionUrl, "money",
                writerAsk.getPrice() + "");
        paramMap.put("money", writerAsk.getPrice() + "");
        watchQuestionUrl = StringUtil.addURLParam(watchQuestionUrl, "auditType", "1");
        paramMap.put("auditType", "1");
        watchQuestionUrl = StringUtil.addURLParam(watchQuestionUrl, "sign",
                EncryptUtil.Md5Data(paramMap));

        LogUtil.w("WATCH_QUESTION", watchQuestionUrl);
        HttpUtil.sendOkHttpRequest(watchQuestionUrl, new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                e.printStackTrace();
                // A network failure shows a toast only if the fragment is still attached.
                FragmentActivity activity = getActivity();
                if (activity == null)
                {
                    return;
                }
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(mContext, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String responseText = response.body().string();
                // A reply that is not JSON is ignored without any message, unlike a network
                // failure.
                if (!Utility.isJson(responseText))
                {
                    return;
                }
                Gson gson = new Gson();
                final WatchQuestionResult result = gson.fromJson(responseText,
                        WatchQuestionResult.class);

                FragmentActivity activity = getActivity();
                if (activity == null)
                {
                    return;
                }
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Any non-success code shows the server's msg text instead of starting
                        // payment.
                        if (result.result == ResponseResult.SUCCESS)
                        {
                            WatchQuestionModel wqm = result.data;
                            Intent intent = new Intent(mContext, PayActivity.class);
                            intent.putExtra("amount", wqm.money);
                            intent.putExtra("entry", PayActivity.ENTRY_ASK_4);
                            intent.putExtra("pay_log_id", wqm.payLogId);
                            startActivity(intent);
                        }
                        else
                        {
                            Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
