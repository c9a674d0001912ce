/*
 * Shows the lesson introduction as a one-item RecyclerView, above which sits an image banner, both
 * loaded for the lesson id stored in default preferences. getDataFromServer registers for the
 * reset and course-switched broadcasts and then calls refresh. refresh starts two independent
 * requests. The detail request refills mList and broadcasts the question price. The picture
 * request refills mLessonPicList and shows or hides the banner. The two callbacks may finish in
 * either order and change separate state. A touch listener hands vertical drags to the WebView
 * inside the detail item. It does so while that item sits exactly at the top and the WebView can
 * still scroll in the drag direction, so the WebView scrolls before the outer list moves.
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
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.LessonDetailAdapter;
import com.caldalix.salesandmarket.data.bean.LessonDetail;
import com.caldalix.salesandmarket.data.bean.LessonPic;
import com.caldalix.salesandmarket.data.holder.LessonDetailViewHolder;
import com.caldalix.salesandmarket.data.holder.LessonPicHolder;
import com.caldalix.salesandmarket.data.net.model.ClassHourPicurl;
import com.caldalix.salesandmarket.data.net.model.LessonHourDetailModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.GetClassHourPicurlResponse;
import com.caldalix.salesandmarket.data.net.response.LessonHourDetailResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 课时详情——课程介绍
 *
 */

public class LessonDetailFragment2 extends BaseFragment implements ScrollableHelper.ScrollableContainer {
    private RecyclerView mRecyclerView;
    private LessonDetailAdapter mAdapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, holding one
     * LessonDetail after each successful load, so the adapter keeps the same reference.
     */
    private List<LessonDetail> mList = new ArrayList<>();
    private int mId;
    private int mUserId;
    private BroadcastReceiver mReceiver;
    private ConvenientBanner mBanner;
    /**
     * Pages given to the banner, replaced in place on each picture result.
     */
    private List<LessonPic> mLessonPicList = new ArrayList<>();

    @Override
    protected void initView() {
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_detail2;
    }

    @Override
    protected void getDataFromServer() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.RESET_PLAYLIST");
        intentFilter.addAction("com.caldalix.salesandmarket.PLAYING_COURSE_SWITCHED");
        LocalBroadcastManager.getInstance(mContext)
                .registerReceiver(mReceiver, intentFilter);
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(mContext)
                .unregisterReceiver(mReceiver);
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler);
        mBanner = (ConvenientBanner) mView.findViewById(R.id.banner);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new LessonDetailAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        // Every touch on the list goes through the listener below before the list scrolls.
        mRecyclerView.setOnTouchListener(new RecyclerViewOnTouchListener());
    }

    /**
     * Forwards vertical drags to the detail WebView while it can still scroll in that direction.
     */
    private class RecyclerViewOnTouchListener implements View.OnTouchListener {
        /**
         * Y of the previous event in the current gesture; both values reset to 0 on up or cancel.
         */
        private int mLastY, mCurrentY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int deltaY = 0;
            // When the adapter has no holder for the detail item, the touch is left to the
            // RecyclerView.
            LessonDetailViewHolder holder = mAdapter.getViewHolder();
            if (holder == null) {
                return false;
            }
            WebView webView = holder.txtContent;
            int itemViewTop = holder.itemView.getTop();
            // Only an item top of exactly 0 allows forwarding. If the item sits lower, the list
            // moves first.
            if (itemViewTop > 0) {
                return false;
            }
            if (itemViewTop < 0) {
                // If the item has moved above the top, its own scroll offset is reset to 0 and the
                // event is left to the list.
                holder.itemView.scrollTo(0, 0);
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCurrentY = (int) event.getY();
                    // Example: mLastY 300 and a move to 280 give deltaY -20, an upward drag, and
                    // 280 becomes mLastY for the next move.
                    deltaY = mCurrentY - mLastY;
                    mLastY = mCurrentY;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The final delta is measured from the last recorded Y before the gesture
                    // state is cleared.
                    deltaY = (int) (event.getY() - mLastY);
                    mLastY = 0;
                    mCurrentY = 0;
                    break;
            }
            if (itemViewTop == 0) {
                // Forwarded events are consumed with true. Returning false lets the RecyclerView
                // scroll.
                if (shouldIntercept(webView, deltaY)) {
                    // ACTION_DOWN leaves deltaY at 0, which shouldIntercept accepts, so the
                    // WebView also receives the down event that starts its gesture.
                    webView.onTouchEvent(event);
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }

        private boolean shouldIntercept(View view, int deltaY) {
            boolean canScrollUp = false, canScrollDown = false;
            // A negative delta (finger moving up) asks whether the WebView can scroll further into
            // its content (direction 1). A positive delta checks direction -1, toward its top.
            if (deltaY < 0) {
                if (ViewCompat.canScrollVertically(view, 1)) {
                    canScrollUp = true;
                }
            }
            if (deltaY > 0) {
                if (ViewCompat.canScrollVertically(view, -1)) {
                    canScrollDown = true;
                }
            }
            // Example: the WebView is at the end of its content and deltaY is -15. Both flags stay
            // false and the result is false, so the RecyclerView takes the drag.
            return canScrollUp || canScrollDown || deltaY == 0;
        }
    }

    private void refresh() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mId = preferences.getInt("LESSON_ID", 0);
        mUserId = preferences.getInt("user_id", 0);
        // Detail and pictures are requested independently; neither waits for the other.
        getDetail();

        ApiUtil.getClassHourPicurl(mId + "", new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                GetClassHourPicurlResponse response = (GetClassHourPicurlResponse) baseResult;
                if (response != null) {
                    List<ClassHourPicurl> data = response.data;
                    if (data != null) {
                        // A null mapped list skips the update, leaving the previous banner pages
                        // in place.
                        final List<LessonPic> list = DataMapper.ClassHourPicurl2LessonPic(data);
                        if (list != null) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Refilled in place and passed to setPages again, so the
                                        // banner shows exactly the latest result.
                                        mLessonPicList.clear();
                                        mLessonPicList.addAll(list);
                                        // An empty picture list hides the banner altogether.
                                        if (mLessonPicList.isEmpty()) {
                                            mBanner.setVisibility(View.GONE);
                                        } else {
                                            mBanner.setVisibility(View.VISIBLE);
                                            // Looping is turned off, so the banner does not cycle
                                            // past the last page.
                                            mBanner.setPages(new CBViewHolderCreator<LessonPicHolder>() {
                                                @Override
                                                public LessonPicHolder createHolder() {
                                                    return new LessonPicHolder();
                                                }
                                            }, mLessonPicList).setCanLoop(false);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    private void getDetail() {
        ApiUtil.getLessonDetail(String.valueOf(mId), String.valueOf(mUserId), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                if (baseResult != null) {
                    final LessonHourDetailResult detailResult = (LessonHourDetailResult) baseResult;
                    // The result code is checked before posting, so a failed result posts nothing
                    // to the UI thread.
                    if (detailResult.result == ResponseResult.SUCCESS) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LessonHourDetailModel bean = detailResult.data;
                                    if (bean != null) {
                                        mList.clear();
                                        // A null content becomes an empty string, so the item
                                        // still replaces the previous lesson's text.
                                        mList.add(new LessonDetail(bean.title, bean.hits, bean.addTime,
                                                bean.content == null ? "" : bean.content));
                                        // A full refresh is used because the one entry is replaced
                                        // rather than appended.
                                        mAdapter.notifyDataSetChanged();
                                        // Sent only for a successful, non-null detail, carrying
                                        // the question price of the lesson now shown.
                                        Intent intent = new Intent("com.caldalix.salesandmarket.LESSON_DETAIL");
                                        intent.putExtra("ask_price", bean.questionPrice);
                                        LocalBroadcastManager.getInstance(mContext)
                                                .sendBroadcast(intent);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    public View getScrollableView() {
        // The RecyclerView is what the enclosing scrollable layout checks.
        return mRecyclerView;
    }
}
