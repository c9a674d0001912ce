/*
 * Lists the playback segments of a video and announces the first one. The comma-separated
 * video_urls argument is split into one StreamingPlayback per URL, labelled by its 1-based
 * position, with only the first one checked. After the adapter is notified, a local
 * STREAMING_PLAYBACK broadcast carries the first URL. The RecyclerView is also exposed to
 * ScrollableHelper as this page's scrollable view.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.StreamingPlaybackAdapter;
import com.caldalix.salesandmarket.data.bean.StreamingPlayback;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播回放
 */
public class StreamingPlaybackListFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    private static final String TAG = "PlaybackList";

    private RecyclerView mRecyclerView;
    private StreamingPlaybackAdapter mAdapter;
    /**
     * refresh clears and refills this list in place, and the adapter built in setAdapters is given
     * this same list.
     */
    private List<StreamingPlayback> mList = new ArrayList<>();
    private int mId;

    @Override
    protected void initView() {
        // findViews must run first, because the later steps use mRecyclerView.
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.recycler_view;
    }

    @Override
    protected void getDataFromServer() {
        refresh();
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void setAdapters() {
        mAdapter = new StreamingPlaybackAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {

    }

    private void refresh() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Falls back to 0 when no lesson id is stored.
        mId = sharedPreferences.getInt("LESSON_ID", 0);

        Bundle arguments = getArguments();
        // Expects arguments to be set, with the segments under the video_urls key.
        String videoUrls = arguments.getString("video_urls");
        if (!TextUtils.isEmpty(videoUrls)) {
            // For example, "a,b,c" gives the rows "第1段", "第2段" and "第3段", with only "a" checked;
            // trailing empty pieces are dropped, so "a,b," gives two rows.
            String[] arr_urls = videoUrls.split(",");
            mList.clear();
            for (int i = 0; i < arr_urls.length; i++) {
                boolean checked = i == 0 ? true : false;
                String text = "第" + (i + 1) + "段";
                mList.add(new StreamingPlayback(checked, text, arr_urls[i]));
            }
            mAdapter.notifyDataSetChanged();

            // A string of only commas, such as ",", splits into an empty array, so this guard
            // keeps arr_urls[0] from being read out of bounds.
            if (!mList.isEmpty()) {

                // 发送默认第一段地址
                Intent intent = new Intent("com.caldalix.salesandmarket.STREAMING_PLAYBACK");
                intent.putExtra("video_url", arr_urls[0]);
                // A local broadcast reaches only receivers registered in this app's process.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    }

    @Override
    public View getScrollableView() {
        // The list itself is the view ScrollableHelper checks for scroll position.
        return mRecyclerView;
    }
}
