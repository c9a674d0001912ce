/*
 * Shows the list requested with type 2, rendered in the adapter's ASK_TYPE_ASK_ME mode, with
 * swipe-to-refresh and paged load-more. Tapping an item stores it in mAsk and branches on its
 * answer state. An unanswered item opens a bottom dialog that launches TextAnswerActivity or
 * VoiceAnswerActivity; an answered one either shows its text in an alert or broadcasts its audio
 * URL. A local broadcast triggers refresh; the receiver is registered in initView and unregistered
 * in onDestroy. Paging state is split between PageController and mRetryPage, which lets a failed
 * later page be requested again without advancing.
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
import android.view.Gravity;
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
import com.caldalix.salesandmarket.util.constant.AnswerState;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.constant.UserType;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MyAskAskMeFragment extends BaseFragment {

    private static final int PAGE_SIZE = 10;

    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private View mNoDataView;

    private AskAdapter2 mAdapter;

    private int mUserId;
    /**
     * Read from preferences, defaulting to ORDINARY, and passed to the adapter in setAdapters.
     */
    private int mUserType;

    private PageController mPageController = new PageController();

    /**
     * Built only when getActivity() is non-null at findViews time; the click handler checks it for
     * null before calling show.
     */
    private TDialog mTDialogAnswer;

    private BroadcastReceiver mReceiverRefresh;

    /**
     * The last tapped question. The dialog buttons read its id, and onAskClick sets it before the
     * dialog is shown.
     */
    private Ask mAsk;

    /**
     * True after a page above one fails, so the next load-more requests the same page again.
     * Example: page 3 fails, the page stays 3 and the flag is set; the next load-more skips
     * nextPage, clears the flag and asks for page 3 again.
     */
    private boolean mRetryPage;

    @Override
    protected void initView() {

        // Preferences are read before setAdapters, which passes mUserType to the adapter.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mUserId = preferences.getInt("user_id", 0);
        mUserType = preferences.getInt("user_type", UserType.ORDINARY);

        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();

        // Any broadcast matching the filter reloads from page one; the same instance is
        // unregistered in onDestroy.
        mReceiverRefresh = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiverRefresh, new IntentFilter("com.caldalix.salesandmarket.ASKS_ASK_ME_REFRESH"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycler;
    }

    @Override
    protected void getDataFromServer() {
        // The spinner is turned on by hand because calling setRefreshing(true) in code does not
        // fire OnRefreshListener.
        mSrl.setRefreshing(true);
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiverRefresh);
    }

    private void findViews() {
        mSrl = (SwipeRefreshLayout) mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler);
        // Inflated with the RecyclerView's parent only to get layout params and not attached;
        // setEmptyView later shows it when the list has no rows.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // A full-width dialog anchored to the bottom, dimmed by MyNumbers.DIM; its three
            // listed view ids are routed to onViewClick.
            mTDialogAnswer = new TDialog.Builder(getChildFragmentManager())
                    .setLayoutRes(R.layout.dialog_answer)
                    .setScreenWidthAspect(activity, 1.0f)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(MyNumbers.DIM)
                    .addOnClickListener(R.id.tv_open_camera, R.id.tv_open_album, R.id.tv_cancel)
                    .setOnViewClickListener(new OnViewClickListener() {

                        @Override
                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                            switch (view.getId()) {
                                case R.id.tv_open_camera: {
                                    // Opens the text answer screen with the stored question's id
                                    // and dismisses the dialog only when mAsk is set.
                                    if (mAsk != null) {
                                        Intent intent = new Intent(mContext, TextAnswerActivity.class);
                                        intent.putExtra("QUESTION_ID", mAsk.getId());
                                        mContext.startActivity(intent);

                                        tDialog.dismiss();
                                    }
                                    break;
                                }
                                case R.id.tv_open_album: {
                                    // Opens the voice answer screen, passing the question id under
                                    // the same QUESTION_ID key as the text path.
                                    Intent intent = new Intent(mContext, VoiceAnswerActivity.class);
                                    intent.putExtra("QUESTION_ID", mAsk.getId());
                                    mContext.startActivity(intent);

                                    tDialog.dismiss();
                                    break;
                                }
                                case R.id.tv_cancel: {
                                    tDialog.dismiss();
                                    break;
                                }
                            }
                        }
                    })
                    .create();
        }
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new AskAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // Skips the advance when the previous load failed, so the failed page is requested
                // again; the flag is then cleared.
                if (!mRetryPage) {
                    mPageController.nextPage();
                }
                mRetryPage = false;
                searchForMore();
            }
        });
        mAdapter.setOnAskClickListener(new MyAskIAskFragment.OnAskClickListener() {
            @Override
            public void onAskClick(Ask ask) {

                mAsk = ask;

                // Only UNANSWERED and ANSWERED are handled; any other state does nothing.
                switch (mAsk.getAnswerState()) {
                    case AnswerState.UNANSWERED: { // 未回答
                        if (mTDialogAnswer != null) {
                            mTDialogAnswer.show();
                        }
                        break;
                    }
                    case AnswerState.ANSWERED: { // 已回答
                        switch (ask.getAnswerType()) {
                            case 1: { // 文字
                                // The positive button's listener is empty; pressing it simply
                                // closes the alert.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                                dialog.setMessage(ask.getAnswer());
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                };
                                dialog.setPositiveButton("确定", listener);
                                dialog.create().show();
                                break;
                            }
                            case 2: { // 语音
                                Intent intent = new Intent("com.caldalix.salesandmarket.PLAY_ANSWER");
                                // A null URL is sent as an empty string, so the extra is always a
                                // String.
                                intent.putExtra("answer_url", ask.getMusicUrl() == null ? "" : ask.getMusicUrl() + "");
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        });
        // The user type, ask type and empty view are set before the adapter is attached.
        mAdapter.setUserType(mUserType);
        mAdapter.setAskType(AskAdapter2.ASK_TYPE_ASK_ME);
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

    /**
     * Resets the page and the retry flag, then disables load-more until a successful response
     * turns it back on.
     */
    private void refresh() {
        mPageController.firstPage();
        mRetryPage = false;
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        String url = "http://203.0.113.10:80/api/account/getInterlocutionList";
        url = StringUtil.addURLParam(url,"userId", mUserId + "");
        map.put("userId",mUserId + "");
        // Type 2 selects this list. It goes into the signed map after userId, which keeps the map
        // in the same order as the URL.
        url = StringUtil.addURLParam(url,"type", 2 + "");
        map.put("type",2 + "");
        url = StringUtil.addURLParam(url,"pageNow", mPageController.getCurrentPage() + "");
        map.put("pageNow",mPageController.getCurrentPage() + "");
        url = StringUtil.addURLParam(url,"pageSize", PAGE_SIZE + "");
        map.put("pageSize",PAGE_SIZE + "");
        url = StringUtil.addURLParam(url,"sign", EncryptUtil.Md5Data(map));

        LogUtil.w("I ask", url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                // getActivity() may be null if the fragment is detached when the callback arrives;
                // in that case the result is dropped.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mSrl.setRefreshing(false);
                            // A failure on page one only stops the spinner and keeps the current
                            // rows; a failure on a later page sets the retry flag and shows the
                            // load-more failure.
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
                final String responseText = response.body().string();

                // Input that is not JSON is rejected before Gson parses it.
                if (!Utility.isJson(responseText)) {
                    onLoadFailed();
                    return;
                }

                AskListResult askListResult = new Gson().fromJson(responseText, AskListResult.class);

                if (askListResult.result == ResponseResult.SUCCESS) {

                    // Stored before posting, so hasNextPage in the runnable sees this response's
                    // total.
                    mPageController.setTotalPages(askListResult.totalPage);

                    final List<Ask> beanList = DataMapper.asks(askListResult.data);

                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mSrl.setRefreshing(false);
                                // Later pages append, while page one replaces the rows, so a swipe
                                // refresh replaces the whole list.
                                if (mPageController.getCurrentPage() > 1) {
                                    mAdapter.addData(beanList);
                                } else {
                                    mAdapter.setNewData(beanList);
                                }
                                mAdapter.loadMoreComplete();
                                if (mPageController.hasNextPage()) {
                                    mAdapter.setEnableLoadMore(true);
                                } else {
                                    mAdapter.loadMoreEnd(false);
                                }
                            }
                        });
                    }
                } else {
                    onLoadFailed();
                }
            }
        });
    }

    /**
     * Takes the same UI steps as onFailure, and skips them when the fragment has no activity.
     */
    private void onLoadFailed() {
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
}
