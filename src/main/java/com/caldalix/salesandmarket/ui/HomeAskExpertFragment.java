/*
 * Shows a home-screen list of expert questions, filtered by a horizontal row of category tabs and
 * loaded page by page from the server. Setup starts with initView wiring the views and adapters.
 * getDataFromServer then registers a local broadcast receiver and fetches the tabs, which selects
 * the first tab and triggers a first-page search. Tab clicks, pull-to-refresh and load-more all go
 * through refresh or searchForMore, which share mTab and mPageController. Tapping a question
 * either shows its answer or, if it is unpaid, requests a payment record and opens PayActivity; a
 * later broadcast marks the last tapped question as paid.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ExpertAskTabAdapter;
import com.caldalix.salesandmarket.data.adapter.WriterAskAdapter2;
import com.caldalix.salesandmarket.data.bean.ExpertAskTab;
import com.caldalix.salesandmarket.data.bean.WriterAsk;
import com.caldalix.salesandmarket.data.net.model.WatchQuestionModel;
import com.caldalix.salesandmarket.data.net.response.ExpertAskTabResult;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class HomeAskExpertFragment extends BaseFragment {
    
    /**
     * Sent as pageSize on every list request.
     */
    private static final int PAGE_SIZE = 10;
    
    /**
     * Read once in initView and sent with every list and listen request; it is 0 when no user_id
     * preference is stored.
     */
    private int mUserId;
    private RecyclerView mRecyclerTabs, mRecyclerView;
    private ExpertAskTabAdapter mExpertAskTabAdapter;
    private WriterAskAdapter2 mAdapter;
    private SwipeRefreshLayout mSrl;
    private View mNoDataView;
    /**
     * Tracks the current and total page count; it is advanced on load-more, reset on refresh and
     * stepped back on failure.
     */
    private PageController mPageController;
    
    /**
     * This is the same list instance given to the tab adapter, so getTabs and tab clicks change it
     * in place and then notify the adapter instead of replacing it.
     */
    private List<ExpertAskTab> mTabs;
    /**
     * The currently selected tab; it stays null until tabs load, and searchForMore dereferences
     * it, so searches only start once it is set.
     */
    private ExpertAskTab mTab;
    
    private BroadcastReceiver mReceiver;
    
    /**
     * The question last tapped in the list; the broadcast receiver flips this one to paid, so a
     * payment result applies to the most recent tap.
     */
    private WriterAsk mWriterAsk;
    
    /**
     * Creates the page controller and tab list here so they exist before initView builds adapters
     * around them.
     */
    public HomeAskExpertFragment() {
        mPageController = new PageController();
        mTabs = new ArrayList<>();
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_ask_expert;
    }
    
    @Override
    protected void initView() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Uses 0 as the default when no user is stored.
        mUserId = prefs.getInt("user_id", 0);
        
        // Order matters: views must be found before layout managers and adapters are attached, and
        // adapters must exist before listeners refer to them.
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }
    
    @Override
    protected void getDataFromServer() {
        // Reacts to the watch-question broadcast by marking mWriterAsk paid and redrawing only its
        // row, found by its position in the adapter data; it does nothing if no question has been
        // tapped or the list is empty.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mWriterAsk != null) {
                    mWriterAsk.setHasPaid(true);
                    List<WriterAsk> data = mAdapter.getData();
                    if (data != null && !data.isEmpty())
                        mAdapter.notifyItemChanged(data.indexOf(mWriterAsk));
                }
            }
        };
        // Registered here and unregistered in onDestroy, so the receiver lives for the fragment's
        // whole lifetime.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter("com.caldalix.salesandmarket.WATCH_QUESTION"));
        // Shows the spinner right away because the first list load waits on the tabs request
        // finishing first.
        mSrl.setRefreshing(true);
        getTabs();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }
    
    private void findViews() {
        mRecyclerTabs = (RecyclerView) mView.findViewById(R.id.recycler_tabs);
        mSrl = (SwipeRefreshLayout) mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler);
        // Inflated against the list's parent for correct layout params but not attached, because
        // the adapter shows it itself when it has no data.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }
    
    private void setLayoutManagers() {
        mRecyclerTabs.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }
    
    private void setAdapters() {
        mExpertAskTabAdapter = new ExpertAskTabAdapter(mTabs);
        // Selecting a tab makes it the filter, compares by reference so exactly the clicked
        // instance is selected, redraws the tabs, and reloads from page 1.
        mExpertAskTabAdapter.setOnExpertAskTabClickListener(new OnExpertAskTabClickListener() {
            @Override
            public void onExpertAskTabClick(ExpertAskTab expertAskTab) {
                mTab = expertAskTab;
                
                for (ExpertAskTab tab:mTabs) {
                    if (tab == expertAskTab)
                        tab.setSelected(true);
                    else
                        tab.setSelected(false);
                }
                mExpertAskTabAdapter.notifyDataSetChanged();
                
                refresh();
            }
        });
        mRecyclerTabs.setAdapter(mExpertAskTabAdapter);
        
        mAdapter = new WriterAskAdapter2();
        // Load-more advances the page before searching; if the search fails, onSearchFailed steps
        // it back so the next attempt asks for the same page again.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                mPageController.nextPage();
                searchForMore();
            }
        });
        mAdapter.setOnWatchQuestionClickListener(new OnWatchQuestionClickListener() {
            @Override
            public void onWatchQuestionClick(WriterAsk question) {
                mWriterAsk = question;

                // Paid questions are answered locally by type; unpaid ones go to the server to
                // start payment, and any other answer type does nothing.
                if (question.hasPaid()) {
                    switch (question.getAnswerType()) {
                        case WriterAsk.ANSWER_TEXT:
                            // Shows the text answer in a dialog; the button has no handler and
                            // only closes the dialog.
                            new AlertDialog.Builder(mContext).setMessage(question.getAnswer()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                            break;
                        case WriterAsk.ANSWER_SOUND:
                            Intent intent = new Intent("com.caldalix.salesandmarket.PLAY_ANSWER");
                            // Sends an empty string when there is no audio URL, so the receiver
                            // always gets a non-null extra.
                            intent.putExtra("answer_url", question.getMusicurl() == null ? "" : question.getMusicurl() + "");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            break;
                    }
                } else {
                    watchQuestion(question);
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
                // Without a selected tab the tabs never loaded, and searchForMore would fail on a
                // null mTab, so the tab request is repeated instead.
                if (mTab != null)
                    refresh();
                else
                    getTabs();
            }
        });
    }
    
    /**
     * Resets to page 1 and turns off load-more while the first page loads, so a scroll cannot
     * advance the page mid-refresh; the search response turns it back on when more pages exist.
     */
    private void refresh() {
        mPageController.firstPage();
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }
    
    /**
     * Fetches the tab categories; only a JSON success response changes state, and network failure
     * just stops the spinner.
     */
    private void getTabs() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        
        String address = "http://203.0.113.10:80/api/question/getMeetTypeList";
        // The sign is computed over an empty parameter map because this request sends no other
        // parameters.
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(params));
        LogUtil.w("EXPERT_ASK_TABS", address);
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSrl.setRefreshing(false);
                        }
                    });
                }
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp runs these callbacks off the main thread, so all view and adapter work is
                // posted with runOnUiThread and skipped when the fragment is no longer attached.
                final String json = response.body().string();
                if (Utility.isJson(json)) {
                    final ExpertAskTabResult result = new Gson().fromJson(json, ExpertAskTabResult.class);
                    if (result.result == ResponseResult.SUCCESS) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTabs.clear();
                                    // Adds a fixed tab with id 0 in front of the server's tabs and
                                    // marks it selected; id 0 means no category filter in
                                    // searchForMore.
                                    mTabs.add(new ExpertAskTab(0, "全部", true));
                                    mTabs.addAll(DataMapper.expertAskTabs(result.data));
                                    mTab = mTabs.get(0);
                                    mExpertAskTabAdapter.notifyDataSetChanged();
                                    if (mTab != null)
                                        refresh();
                                }
                            });
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Requests one page of questions for the selected tab and page; an empty meetType means all
     * categories, so tab id 0 sends "" while tab id 7 sends "7".
     */
    private void searchForMore() {
        String meetTypeId = mTab.getId() == 0 ? "" : mTab.getId() + "";
        // The map mirrors every URL parameter in the same insertion order, and the sign is
        // computed from it, so any parameter added to the URL must also be added here in the same
        // order.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        
        String address = "http://203.0.113.10:80/api/question/questionList";
        address = StringUtil.addURLParam(address, "userId", mUserId + "");
        params.put("userId", mUserId + "");
        address = StringUtil.addURLParam(address, "type", "1");
        params.put("type", "1");
        address = StringUtil.addURLParam(address, "meetType", meetTypeId);
        params.put("meetType", meetTypeId);
        address = StringUtil.addURLParam(address, "page", mPageController.getCurrentPage() + "");
        params.put("page", mPageController.getCurrentPage() + "");
        address = StringUtil.addURLParam(address, "pageSize", PAGE_SIZE + "");
        params.put("pageSize", PAGE_SIZE + "");
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(params));
        LogUtil.w("expert_ask_LIST", address);
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onSearchFailed();
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                if (Utility.isJson(json)) {
                    final QuestionResult result = new Gson().fromJson(json, QuestionResult.class);
                    if (result.result == ResponseResult.SUCCESS) {
                        // Set on the network thread before posting, so hasNextPage already sees
                        // the new total when the UI runnable runs.
                        mPageController.setTotalPages(result.totalPage);
                        final List<WriterAsk> beanList = DataMapper.writerAsks(result.data, true, mUserId);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSrl.setRefreshing(false);
                                    // Pages after the first are appended. Page 1 replaces the
                                    // data, with an extra WriterAsk built from result.count
                                    // inserted at position 0, so a first page of 10 questions
                                    // shows 11 items.
                                    if (mPageController.getCurrentPage() > 1) {
                                        mAdapter.addData(beanList);
                                    } else {
                                        beanList.add(0, new WriterAsk(0, "", result.count, "", "", 0, false, 0, 0, false, "", "", "", 0));
                                        mAdapter.setNewData(beanList);
                                    }
                                    // Ends the current load-more state first, then either allows
                                    // another load or marks the list complete when no next page
                                    // remains.
                                    mAdapter.loadMoreComplete();
                                    if (mPageController.hasNextPage())
                                        mAdapter.setEnableLoadMore(true);
                                    else
                                        mAdapter.loadMoreEnd(false);
                                }
                            });
                        }
                    } else {
                        onSearchFailed();
                    }
                } else {
                    onSearchFailed();
                }
            }
        });
    }
    
    /**
     * Shared handler for network errors, non-JSON bodies and non-success results; it stops the
     * spinner, rolls back the page counter and shows the adapter's load-more failure state.
     */
    private void onSearchFailed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSrl.setRefreshing(false);
                    mPageController.previousPage();
                    mAdapter.loadMoreFail();
                }
            });
        }
    }
    
    /**
     * Asks the server to start a paid listen for a question, sending its id, the user and its
     * price, signed the same way as the list request.
     */
    private void watchQuestion(WriterAsk question) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        
        String address = "http://203.0.113.10:80/api/question/listenQuestion";
        address = StringUtil.addURLParam(address, "questionId", question.getId() + "");
        params.put("questionId", question.getId() + "");
        address = StringUtil.addURLParam(address, "userId", mUserId + "");
        params.put("userId", mUserId + "");
        address = StringUtil.addURLParam(address, "money", question.getPrice() + "");
        params.put("money", question.getPrice() + "");
        address = StringUtil.addURLParam(address, "auditType", "1");
        params.put("auditType", "1");
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(params));
        LogUtil.w("WATCH_QUESTION", address);
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                if (Utility.isJson(json)) {
                    final WatchQuestionResult result = new Gson().fromJson(json, WatchQuestionResult.class);
                    // Both success and error are handled on the UI thread; a non-JSON body
                    // produces no feedback at all.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result.result == ResponseResult.SUCCESS) {
                                    WatchQuestionModel model = result.data;
                                    // Opens payment with the amount and pay log id returned by the
                                    // server rather than the local price; the paid flag is updated
                                    // later by the broadcast receiver, not here.
                                    Intent intent = new Intent(mContext, PayActivity.class);
                                    intent.putExtra("amount", model.money);
                                    intent.putExtra("entry", PayActivity.ENTRY_ASK_4);
                                    intent.putExtra("pay_log_id", model.payLogId);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Callback used by the tab adapter to report which tab was tapped; setAdapters implements it
     * to change the filter and reload.
     */
    public interface OnExpertAskTabClickListener {
        void onExpertAskTabClick(ExpertAskTab tab);
    }
}
