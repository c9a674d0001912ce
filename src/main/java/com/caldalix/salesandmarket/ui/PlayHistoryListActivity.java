/*
 * Shows the locally stored play history as a paged list that can be refreshed by swiping. refresh
 * reads up to 100 of the newest PlayHistoryDb rows into mList once. Each page is then served from
 * that in-memory list by a Request thread, which waits 500 ms and slices mList on the main thread.
 * setData then replaces or appends the adapter data depending on mPageController's current page. A
 * delete goes through a reusable bottom dialog that removes the row from the database and from the
 * adapter, and choosing to continue stores the lesson in default SharedPreferences before opening
 * the audio player.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.PlayHistoryAdapter2;
import com.caldalix.salesandmarket.data.bean.PlayHistory;
import com.caldalix.salesandmarket.data.db.PlayHistoryDb;
import com.caldalix.salesandmarket.player.LessonAudioPlayerActivity;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 用户播放记录界面
 */
public class PlayHistoryListActivity extends BaseActivity {

    private static final int PAGE_SIZE = 10;
    private TextView mTvToolbarTitle;
    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private PlayHistoryAdapter2 mAdapter;
    /**
     * Holds the current page and the total page count; refresh, the load-more listener, Request
     * and setData all read or change this one instance.
     */
    private PageController mPageController = new PageController();
    private View mNoDataView;
    /**
     * Built once in findViews and shown again for every delete request, with mPlayHistory telling
     * it which item to remove.
     */
    private TDialog mTDialogDelete;
    /**
     * Item waiting for delete confirmation; the delete callback sets it just before the dialog is
     * shown, and the confirm button reads it.
     */
    private PlayHistory mPlayHistory;
    /**
     * Number of records loaded by the last refresh; it bounds the slice that Request takes from
     * mList.
     */
    private int mTotalCount;
    /**
     * In-memory copy of the loaded records that Request pages through; the adapter receives new
     * lists built from it, not this list itself.
     */
    private List<PlayHistory> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_refresh_recycler);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        findViews();
        mTvToolbarTitle.setText(R.string.play_history);
        setLayoutManagers();
        setAdapters();
        setListeners();
        // Shows the spinner for the first load; setData turns it off when page 1 arrives.
        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mTvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        mSrl = findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = findViewById(R.id.recycler);
        // Inflated against the RecyclerView's parent without attaching, so it gets layout params
        // but is shown only through the adapter's empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data,
                (ViewGroup) mRecyclerView.getParent(), false);
        mTDialogDelete = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_remove_from_favorite)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.tv_open_camera, R.id.tv_cancel)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(BindViewHolder viewHolder) {
                        // The dialog layout is shared with another dialog, so the confirm button's
                        // text is replaced on each bind.
                        viewHolder.setText(R.id.tv_open_camera, R.string.confirm_to_delete);
                    }
                }).setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        switch (view.getId()) {
                            case R.id.tv_open_camera:
                                if (mPlayHistory != null) {
                                    // Removes the database row by dbId first, so the record is
                                    // gone even if the adapter list is empty or does not contain
                                    // the item.
                                    DataSupport.delete(PlayHistoryDb.class, mPlayHistory.dbId);
                                    List<PlayHistory> list = mAdapter.getData();
                                    if (list != null && !list.isEmpty()) {
                                        // The position is taken before removal so
                                        // notifyItemRemoved animates the row that was actually
                                        // shown.
                                        int position = list.indexOf(mPlayHistory);
                                        list.remove(mPlayHistory);
                                        mAdapter.notifyItemRemoved(position);
                                        mAdapter.notifyItemRangeChanged(position, 1);
                                    }
                                }
                                tDialog.dismiss();
                                break;

                            case R.id.tv_cancel:
                                tDialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new PlayHistoryAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before searchForMore because Request and setData read the
                // page from mPageController, not from an argument.
                mPageController.nextPage();
                searchForMore();
            }
        });
        mAdapter.setOnDeleteClickListener(new PlayHistoryAdapter2.OnDeleteClickListener() {
            @Override
            public void onDeleteClickListener(PlayHistory item) {
                if (mTDialogDelete != null) {
                    mPlayHistory = item;
                    mTDialogDelete.show();
                }
            }
        });
        mAdapter.setOnContinueClickListener(new PlayHistoryAdapter2.OnContinueClickListener() {
            @Override
            public void onContinueClick(PlayHistory item) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PlayHistoryListActivity.this);
                // The previously stored lesson id is read before it is overwritten below; it is 0
                // when nothing has been saved.
                int formerLessonId = sp.getInt("LESSON_ID", 0);
                int currentLessonId = item.id;
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("AUDIO_URL", item.audioUrl);
                editor.putInt("COURSE_ID", item.courseId);
                editor.putInt("LESSON_ID", currentLessonId);
                // commit writes synchronously, so the three values are stored before startActivity
                // is called.
                editor.commit();
                Intent intent = new Intent(PlayHistoryListActivity.this, LessonAudioPlayerActivity.class);
                // True only when the chosen lesson differs from the stored one; for example,
                // stored 12 and item.id 12 gives false, while stored 0 and item.id 12 gives true.
                intent.putExtra("IS_INSTANT_PLAY", formerLessonId != currentLessonId);
                intent.putExtra("HAS_PLAYED_PROGRESS", item.hasPlayedProgress);
                intent.putExtra("IS_FROM_HISTORY", true);
                startActivity(intent);
            }
        });
        // The adapter shows this view whenever its data is empty, including after a refresh that
        // finds no records.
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
        // Load-more is switched off while reloading; setData turns it back on only if more pages
        // remain.
        mPageController.firstPage();
        mAdapter.setEnableLoadMore(false);
        mList.clear();
        List<PlayHistoryDb> list =
                DataSupport.order("date desc").limit(100).find(PlayHistoryDb.class);
        mList.addAll(DataMapper.playHistories(list));
        mTotalCount = mList.size();
        // Worked example: 14 records give (14 + 6 - 1) / 6 = 3 pages. With no records totalPage
        // stays 1, so page 1 is still requested, comes back empty and the empty view appears.
        int totalPage = 1;
        if (mTotalCount > 0) {
            // pages are cut by Request's page size
            totalPage = (mTotalCount + Request.PAGE_SIZE - 1) / Request.PAGE_SIZE;
        }
        LogUtil.w("totalPage", "" + totalPage);
        mPageController.setTotalPages(totalPage);
        // Page 1 goes through the same delayed path as load-more.
        searchForMore();
    }

    interface RequestCallBack {
        void success(List<PlayHistory> list);

        void fail(Exception e);
    }

    /**
     * Only the delay runs on this thread; the slicing is posted to the main looper, where mList,
     * mTotalCount and mPageController are read together with the adapter updates.
     */
    class Request extends Thread {
        private static final int PAGE_SIZE = 6;
        private int mPage;
        private RequestCallBack mCallBack;
        private Handler mHandler;

        public Request(int page, RequestCallBack callBack) {
            mPage = page;
            mCallBack = callBack;
            // Bound to the main looper so the posted runnable, and through it the adapter changes
            // in setData, run on the UI thread.
            mHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {

            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<PlayHistory> beanList = new ArrayList<>();
                    // Uses the page held by mPageController at the moment the runnable runs.
                    int currentPage = mPageController.getCurrentPage();
                    if (mTotalCount > 0 && currentPage > 0) {
                        // Example: page 3 of 14 records gives start 12 and end min(18, 14) = 14,
                        // so indices 12 and 13 are returned. A start at or beyond mTotalCount
                        // leaves end 0, so the slice is empty.
                        int start = (currentPage - 1) * PAGE_SIZE;
                        int end = 0;
                        if (start < mTotalCount) {
                            end = Math.min(start + PAGE_SIZE, mTotalCount);
                        }
                        if (end >= start) {
                            for (int i = start; i < end; i++) {
                                beanList.add(mList.get(i));
                            }
                        }
                    }
                    // Called even with an empty list, so the spinner and the load-more state are
                    // always settled.
                    mCallBack.success(beanList);
                }
            });
        }
    }

    private void searchForMore() {
        // Each call starts a new thread.
        Request request = new Request(mPageController.getCurrentPage(), new RequestCallBack() {
            @Override
            public void success(List<PlayHistory> list) {
                setData(false, list);
            }

            @Override
            public void fail(Exception e) {

            }
        });
        request.start();
    }

    /**
     * Page 1 replaces the adapter data and later pages append to it. Load-more is then closed and
     * either re-enabled or ended, depending on whether pages remain.
     */
    private void setData(boolean isRefresh, List beanList) {
        mSrl.setRefreshing(false);
        if (mPageController.getCurrentPage() > 1) {
            mAdapter.addData(beanList);
        } else {
            mAdapter.setNewData(beanList);
        }
        mAdapter.loadMoreComplete();
        if (mPageController.hasNextPage()) {
            mAdapter.setEnableLoadMore(true);
        } else {
            // The false argument keeps the "no more data" footer visible instead of hiding it.
            mAdapter.loadMoreEnd(false);
        }
    }
}
