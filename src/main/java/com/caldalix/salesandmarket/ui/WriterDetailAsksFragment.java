/*
 * Shows a writer's latest questions as one tab of the writer detail screen, and lets the user ask
 * a question or open an answer. onActivityCreated reads the writer id from the host activity's
 * intent and the user id from default SharedPreferences, then getAsks loads page 1 with pageSize 3
 * and refills mList on the UI thread. Clicking an ask either shows a paid answer (text in a
 * dialog, sound through a PLAY_ANSWER local broadcast) or calls watchQuestion, which requests a
 * payment record and opens PayActivity. mWriterAsk remembers the clicked ask, so a later
 * WATCH_QUESTION local broadcast can mark it paid and redraw its row; the receiver is registered
 * in getDataFromServer and unregistered in onDestroy.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.WriterAskAdapter;
import com.caldalix.salesandmarket.data.bean.WriterAsk;
import com.caldalix.salesandmarket.data.net.model.QuestionModel;
import com.caldalix.salesandmarket.data.net.model.WatchQuestionModel;
import com.caldalix.salesandmarket.data.net.response.QuestionResult;
import com.caldalix.salesandmarket.data.net.response.WatchQuestionResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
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

public class WriterDetailAsksFragment extends BaseFragment implements View.OnClickListener, ScrollableHelper.ScrollableContainer {

    private RecyclerView mRecyclerView;
    private Button mBtnAsk;

    private WriterAskAdapter mAdapter;
    /**
     * Changed only on the UI thread by getAsks; the receiver looks up mWriterAsk here to find
     * which row to redraw.
     */
    private List<WriterAsk> mList = new ArrayList<>();
    /**
     * The ask most recently passed to onWatchQuestionClick, whether paid or not; null until the
     * first click.
     */
    private WriterAsk mWriterAsk;

    /**
     * mId is the writer from the host activity's writer_id extra and mUserId the current user from
     * preferences; both default to 0.
     */
    private int mId, mUserId;

    private BroadcastReceiver mReceiver;

    @Override
    protected void initView() {
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_writer_detail_asks;
    }

    @Override
    protected void getDataFromServer() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver does nothing until an ask has been clicked, and skips the redraw
                // while the list is empty.
                if (mWriterAsk != null) {
                    mWriterAsk.setHasPaid(true);

                    // indexOf finds the row by WriterAsk.equals against the entries now in mList.
                    if (mList != null && !mList.isEmpty()) mAdapter.notifyItemChanged(mList.indexOf(mWriterAsk));
                }
            }
        };

        // Registered with LocalBroadcastManager, so it receives only broadcasts sent inside this
        // app.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter("com.caldalix.salesandmarket.WATCH_QUESTION"));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mId = getActivity().getIntent().getIntExtra("writer_id", 0);
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);

        getAsks();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_ask) return;
        // Both ids default to 0, so if neither the extra nor the preference is set they match and
        // the ask screen is blocked with the toast, as it is when users view their own page.
        if (mId == mUserId) {
            Toast.makeText(mContext, "不能向自己提问", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(mContext, AskActivity.class);
        intent.putExtra("teacher_id", mId);
        mContext.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in getDataFromServer.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    private void findViews() {
        mRecyclerView = mView.findViewById(R.id.recycler);
        mBtnAsk = mView.findViewById(R.id.btn_ask);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new WriterAskAdapter(mList);
        // Called by the adapter for its more entry; it opens the full question list for the same
        // writer.
        mAdapter.setOnMoreClickListener(new OnMoreClickListener() {
            @Override
            public void onMoreClick() {
                Intent intent = new Intent(mContext, WriterAskListActivity.class);
                intent.putExtra("writer_id", mId);
                mContext.startActivity(intent);
            }
        });
        mAdapter.setOnWatchQuestionClickListener(new OnWatchQuestionClickListener() {
            @Override
            public void onWatchQuestionClick(final WriterAsk writerAsk) {
                // Stored before branching, so a later WATCH_QUESTION broadcast marks this ask as
                // paid.
                mWriterAsk = writerAsk;
                if (writerAsk.hasPaid()) {
                    // Answer types other than text and sound match no case and do nothing.
                    switch (writerAsk.getAnswerType()) {
                        case WriterAsk.ANSWER_TEXT:
                            new AlertDialog.Builder(mContext)    //定义一个弹出框对象
                                    .setMessage(writerAsk.getAnswer())    //弹出框内容
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {    //弹出框的确定按钮
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) { //设置按钮的按下事件
                                        }
                                    }).create().show();    //弹出框创建并显示
                            break;
                        case WriterAsk.ANSWER_SOUND:
                            Intent intent = new Intent("com.caldalix.salesandmarket.PLAY_ANSWER");
                            // A null music URL is sent as an empty string rather than as the text
                            // null.
                            intent.putExtra("answer_url", writerAsk.getMusicurl() == null ? "" : writerAsk.getMusicurl() + "");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            break;
                    }
                } else {
                    // An unpaid ask goes to the server first; the dialog or playback is reached
                    // only on a later click, once hasPaid is true.
                    watchQuestion(writerAsk);
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mBtnAsk.setOnClickListener(this);
    }

    /**
     * Requests page 1 of the writer's questions with type 0 and pageSize 3. A response that is not
     * JSON, not successful or has no data returns silently and leaves the list unchanged; an I/O
     * failure shows a network-error toast.
     */
    private void getAsks() {
        LinkedHashMap<String, String> valuesMap = new LinkedHashMap<>();

        String url = "http://203.0.113.10:80/api/question/questionList";
        url = StringUtil.addURLParam(url, "teacherId", mId + "");
        valuesMap.put("teacherId", mId + "");
        url = StringUtil.addURLParam(url, "userId", mUserId + "");
        valuesMap.put("userId", mUserId + "");
        url = StringUtil.addURLParam(url, "type", "0");
        valuesMap.put("type", "0");
        url = StringUtil.addURLParam(url, "page", "1");
        valuesMap.put("page", "1");
        url = StringUtil.addURLParam(url, "pageSize", "3");
        valuesMap.put("pageSize", "3");
        // sign comes from valuesMap, which holds the other five parameters in the same order as
        // the URL.
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(valuesMap));
        LogUtil.w("QUESTION_LIST", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showNetworkError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (!Utility.isJson(responseText)) return;

                QuestionResult result = new Gson().fromJson(responseText, QuestionResult.class);
                if (result.result != ResponseResult.SUCCESS) return;
                List<QuestionModel> dataList = result.data;
                if (dataList == null) return;

                final List<WriterAsk> newList = new ArrayList<>();
                // The list always starts with one entry built here from result.totalCount rather
                // than from a question, so three returned questions give mList four entries.
                newList.add(new WriterAsk(0, result.totalCount + "", 1, "", "", 1, false, -1, 0, false, "", "", "", 0));
                newList.addAll(DataMapper.writerAsks(dataList, false, mUserId));
                FragmentActivity activity = getActivity();
                // getActivity is null once the fragment is detached, and the result is then
                // dropped.
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mList.clear();
                        mList.addAll(newList);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Sends the question id, user id, the ask's price as money and auditType 1 to listenQuestion.
     * On success the returned money and payLogId go to PayActivity with entry ENTRY_ASK_2;
     * otherwise the server's msg is shown as a toast.
     */
    private void watchQuestion(final WriterAsk writerAsk) {
        LinkedHashMap<String, String> valuesMap = new LinkedHashMap<>();

        String url = "http://203.0.113.10:80/api/question/listenQuestion";
        url = StringUtil.addURLParam(url, "questionId", writerAsk.getId() + "");
        valuesMap.put("questionId", writerAsk.getId() + "");
        url = StringUtil.addURLParam(url, "userId", mUserId + "");
        valuesMap.put("userId", mUserId + "");
        url = StringUtil.addURLParam(url, "money", writerAsk.getPrice() + "");
        valuesMap.put("money", writerAsk.getPrice() + "");
        url = StringUtil.addURLParam(url, "auditType", "1");
        valuesMap.put("auditType", "1");
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(valuesMap));
        LogUtil.w("WATCH_QUESTION", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showNetworkError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                if (!Utility.isJson(responseText)) return;

                // Parsed on the callback thread; the result is checked inside the runnable, so
                // both the toast and the start of PayActivity happen on the UI thread.
                final WatchQuestionResult result = new Gson().fromJson(responseText, WatchQuestionResult.class);

                FragmentActivity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.result == ResponseResult.SUCCESS) {
                            WatchQuestionModel model = result.data;
                            Intent intent = new Intent(mContext, PayActivity.class);
                            intent.putExtra("amount", model.money);
                            intent.putExtra("entry", PayActivity.ENTRY_ASK_2);
                            intent.putExtra("pay_log_id", model.payLogId);
                            startActivity(intent);
                        } else {
                            Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the toast through the activity because HTTP callbacks call this method; nothing
     * appears if the fragment is detached.
     */
    private void showNetworkError() {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }

    /**
     * Callback type taken by WriterAskAdapter.setOnMoreClickListener; WriterDetailCoursesFragment
     * declares its own interface of the same shape.
     */
    public interface OnMoreClickListener {
        void onMoreClick();
    }

}
