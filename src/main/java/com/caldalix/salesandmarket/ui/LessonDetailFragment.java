/*
 * Shows the title, play count, date and HTML introduction of the lesson stored under "LESSON_ID"
 * in default preferences. getDataFromServer registers for the playlist-reset broadcast and then
 * calls refresh. refresh reads the lesson and user ids and requests the lesson detail through
 * ApiUtil. On a successful result the views are filled on the UI thread, and a LESSON_DETAIL
 * broadcast carries the question price to other listeners.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.model.LessonHourDetailModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.LessonHourDetailResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

/**
 * 课时详情——课程介绍
 *
 */

public class LessonDetailFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
    private ScrollView mScroll;
    private TextView mTxtTitle;
    private TextView mTxtPlays;
    private TextView mTxtDate;
    private WebView mTxtContent;
    /**
     * Lesson and user ids, both read again on each refresh and 0 when absent; they are sent to the
     * API as strings.
     */
    private int mId;
    private int mUserId;
    private BroadcastReceiver mReceiver;

    @Override
    protected void initView() {
        findViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_detail;
    }

    @Override
    protected void getDataFromServer() {
        // Only RESET_PLAYLIST reloads this view. Course-switch broadcasts are not registered here.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mReceiver, new IntentFilter("com.caldalix.salesandmarket.RESET_PLAYLIST"));
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in getDataFromServer.
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mReceiver);
    }

    private void findViews() {
        mScroll = (ScrollView) mView.findViewById(R.id.scroll);
        mTxtTitle = (TextView) mView.findViewById(R.id.txt_title);
        mTxtPlays = (TextView) mView.findViewById(R.id.txt_plays);
        mTxtDate = (TextView) mView.findViewById(R.id.txt_date);
        mTxtContent = (WebView) mView.findViewById(R.id.txt_content);
    }

    private void refresh() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mId = preferences.getInt("LESSON_ID", 0);
        mUserId = preferences.getInt("user_id", 0);
        getDetail();
    }

    private void getDetail() {
        ApiUtil.getLessonDetail(String.valueOf(mId), String.valueOf(mUserId), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                // A null result is ignored. The cast relies on this request's listener receiving
                // the lesson-detail result type.
                if (baseResult != null) {
                    final LessonHourDetailResult detailResult = (LessonHourDetailResult) baseResult;
                    FragmentActivity activity = getActivity();
                    // A detached fragment has no views to update, so the result is dropped.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (detailResult.result == ResponseResult.SUCCESS) {
                                LessonHourDetailModel bean = detailResult.data;
                                if (bean != null) {
                                    mTxtTitle.setText(bean.title);
                                    // The hit count is shown with a fixed suffix appended.
                                    mTxtPlays.setText(bean.hits + "次播放");
                                    mTxtDate.setText(bean.addTime);
                                    // A null presentation becomes an empty string, so the WebView
                                    // still replaces the previous lesson's text.
                                    StringUtil.setWebViewContent(mTxtContent, bean.presentation == null ? "" : bean.presentation);
                                    // Sent only after a successful, non-null detail, so listeners
                                    // receive the price of the lesson now shown.
                                    Intent intent = new Intent("com.caldalix.salesandmarket.LESSON_DETAIL");
                                    intent.putExtra("ask_price", bean.questionPrice);
                                    LocalBroadcastManager.getInstance(mContext)
                                            .sendBroadcast(intent);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public View getScrollableView() {
        // The outer ScrollView is what the enclosing scrollable layout checks.
        return mScroll;
    }
}
