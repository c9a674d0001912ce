/*
 * Shows the lesson currently being downloaded as a one-item list and lets the user pause, resume
 * or cancel it. refresh gets the download binder from the hosting DownloadListActivity, adds the
 * binder's lesson when a task exists, and attaches a progress listener that updates that row. The
 * adapter's click callbacks then act through the same stored binder, so they depend on refresh
 * having run first. A broadcast receiver registered in initData reruns refresh when a
 * download-success broadcast arrives, and onDestroy unregisters it.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;

import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.DownloadingLessonAdapter2;
import com.caldalix.salesandmarket.data.bean.DownloadingLesson;
import com.caldalix.salesandmarket.data.bean.Lesson;
import com.caldalix.salesandmarket.ui.common.fragment.ListBaseFragment;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.download.DownloadService;

import java.util.ArrayList;
import java.util.List;

public class DownloadingListFragment extends ListBaseFragment {

    /**
     * Created and registered in initData and unregistered in onDestroy, so the same instance must
     * survive between the two calls.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Assigned only in refresh, from the hosting activity; both adapter click callbacks use it.
     */
    DownloadService.DownloadBinder mDownloadBinder;

    @Override
    protected void initData() {
        // When a download finishes, refresh is rerun; the binder then either has no task or
        // another lesson, and the list is rebuilt to match.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.w("onReceive", "download finished");
                DownloadingListFragment.this.refresh();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldalix.salesandmarket.DOWNLOAD_SUCCESS");
        // Registered on mContext rather than the fragment, so the receiver outlives views and is
        // only removed by the matching unregister in onDestroy.
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    protected void setLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new DownloadingLessonAdapter2();
        DownloadingLessonAdapter2 lessonAdapter = (DownloadingLessonAdapter2) mAdapter;
        lessonAdapter.setOnDownloadClickListener(new DownloadingLessonAdapter2.OnDownloadClickListener() {
            @Override
            public void onDownloadClick() {
                // Only the first row is touched, because refresh puts at most one lesson into the
                // source list.
                List<DownloadingLesson> list = mAdapter.getData();
                if (list != null && !list.isEmpty()) {
                    DownloadingLesson downloadingLesson = list.get(0);
                    // The binder's own state decides the toggle, and the row flag is then set to
                    // match, so a stale flag on the row cannot make the button go the wrong way.
                    if (mDownloadBinder.isDownloading()) {
                        mDownloadBinder.pauseDownload();
                        downloadingLesson.isDownloading = false;
                    } else {
                        mDownloadBinder.startDownload();
                        downloadingLesson.isDownloading = true;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDeleteClick() {
                // The binder task is cancelled before the list is emptied, whether or not any row
                // is showing.
                mDownloadBinder.cancelDownload();
                List<DownloadingLesson> list = mAdapter.getData();
                if (list != null && !list.isEmpty()) {
                    list.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void refresh() {
        // Stays empty unless the host is a DownloadListActivity whose binder has a task and a
        // lesson; an empty list still goes through displayData, which clears the screen.
        List<Lesson> list = new ArrayList<>();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof DownloadListActivity) {
            DownloadListActivity listActivity = (DownloadListActivity) activity;
            mDownloadBinder = listActivity.getDownloadBinder();
            if (mDownloadBinder != null && mDownloadBinder.getDownloadTask() != null) {
                Lesson lesson = mDownloadBinder.getLesson();
                if (lesson != null) {
                    // A new listener is set on every refresh, so progress updates always reach the
                    // adapter currently in use.
                    mDownloadBinder.setDownloadingListener(new DownloadingListener() {
                        @Override
                        public void onProgress(long downloadedSize, long totalSize) {
                            LogUtil.w("Downloading", downloadedSize + "/" + totalSize);
                            List<DownloadingLesson> list = mAdapter.getData();
                            if (list != null && !list.isEmpty()) {
                                DownloadingLesson downloadingLesson = list.get(0);
                                // Both sizes are stored raw on the row; for example, 512000 of
                                // 1024000 is kept as those two longs, and turning them into a
                                // display is left to the adapter.
                                downloadingLesson.downloadedSize = downloadedSize;
                                downloadingLesson.totalSize = totalSize;
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    list.add(lesson);
                }
            }
        }
        List<DownloadingLesson> data = DataMapper.downloadingLessons(list);
        displayData(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * Callback through which the download binder reports bytes received so far against the
     * expected total.
     */
    public interface DownloadingListener {
        void onProgress(long downloadedSize, long totalSize);
    }
}
