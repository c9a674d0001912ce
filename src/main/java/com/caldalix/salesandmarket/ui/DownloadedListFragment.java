/*
 * Lists up to 100 downloaded lessons, newest first, from the local LitePal table. The user can
 * play one in the audio player or delete it after confirming in a bottom dialog, and the list
 * reloads whenever a download-finished broadcast arrives. The delete click stores the chosen
 * lesson in a field, and the dialog's confirm handler later reads that field to remove the
 * database row, the audio file and the list item. Play writes the lesson's URL and ids to default
 * preferences before starting the player activity.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.DownloadedLessonAdapter2;
import com.caldalix.salesandmarket.data.bean.DownloadedLesson;
import com.caldalix.salesandmarket.data.db.DownloadedLessonDb;
import com.caldalix.salesandmarket.player.LessonAudioPlayerActivity;
import com.caldalix.salesandmarket.player.PlayerService;
import com.caldalix.salesandmarket.ui.common.fragment.ListBaseFragment;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.download.DownloadUtil;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DownloadedListFragment extends ListBaseFragment {
    /**
     * Lesson picked for deletion; onDeleteClick sets it before showing the dialog, and the confirm
     * handler reads it.
     */
    private DownloadedLesson mDownloadedLesson;
    private TDialog mTDialogDelete;
    /**
     * Copied from the host activity once in initData, so it is null if the player service had not
     * connected by then.
     */
    private PlayerService.PlayBinder mPlayBinder;
    private BroadcastReceiver mReceiver;

    @Override
    protected void initData() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Built only when attached to an activity, so mTDialogDelete can stay null, which
            // onDeleteClick checks. The dialog reuses a layout whose first button text is replaced
            // with the delete-confirmation string.
            mTDialogDelete = new TDialog.Builder(getChildFragmentManager())
                    .setLayoutRes(R.layout.dialog_remove_from_favorite)
                    .setScreenWidthAspect(activity, 1.0f)
                    .setGravity(Gravity.BOTTOM)
                    .setDimAmount(MyNumbers.DIM)
                    .addOnClickListener(R.id.tv_open_camera, R.id.tv_cancel)
                    .setOnBindViewListener(new OnBindViewListener() {
                        @Override
                        public void bindView(BindViewHolder viewHolder) {
                            viewHolder.setText(R.id.tv_open_camera, R.string.confirm_to_delete);
                        }
                    })
                    .setOnViewClickListener(new OnViewClickListener() {
                        @Override
                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                            switch (view.getId()) {
                                case R.id.tv_open_camera:
                                    if (mDownloadedLesson != null) {
                                        // Removes the database row by id first, then the file on
                                        // disk, then the item in the adapter.
                                        DataSupport.delete(DownloadedLessonDb.class, mDownloadedLesson.id);
                                        String downloadUrl = mDownloadedLesson.downloadUrl;
                                        // The file path is derived from the download URL together
                                        // with the course and lesson ids.
                                        String filePath = DownloadUtil.getLessonFilePath(
                                                downloadUrl,
                                                mDownloadedLesson.courseId,
                                                mDownloadedLesson.lessonId);
                                        File file = new File(filePath);
                                        if (file.exists()) {
                                            file.delete();
                                        }

                                        List<DownloadedLesson> list = mAdapter.getData();
                                        if (list != null && !list.isEmpty()) {
                                            // The index is taken before the removal so
                                            // notifyItemRemoved gets the item's old position;
                                            // indexOf and remove both match by equals.
                                            int index = list.indexOf(mDownloadedLesson);
                                            list.remove(mDownloadedLesson);
                                            mAdapter.notifyItemRemoved(index);
                                            mAdapter.notifyItemRangeChanged(index, 1);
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

            // The player binder is taken only when the host is DownloadListActivity.
            if (activity instanceof DownloadListActivity) {
                DownloadListActivity downloadListActivity = (DownloadListActivity) activity;
                mPlayBinder = downloadListActivity.getPlayBinder();
            }
        }

        // Each broadcast reloads the whole list from the database rather than adding one item.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.w("onReceive", "download finished");
                refresh();
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.DOWNLOAD_SUCCESS");

        // Registered on the context rather than through LocalBroadcastManager, so it receives
        // system-wide broadcasts with this action; onDestroy unregisters it.
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void setLayoutManager() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new DownloadedLessonAdapter2();
        ((DownloadedLessonAdapter2) mAdapter).setOnDeleteClickListener(new DownloadedLessonAdapter2.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(DownloadedLesson downloadedLesson) {
                mDownloadedLesson = downloadedLesson;
                if (mTDialogDelete != null) {
                    mTDialogDelete.show();
                }
            }

            @Override
            public void onPlayClick(DownloadedLesson downloadedLesson) {
                SharedPreferences sp =
                        PreferenceManager.getDefaultSharedPreferences(mContext);
                // Last lesson sent to the player, read before it is overwritten below; with
                // nothing stored it is 0.
                int lastLessonId = sp.getInt("LESSON_ID", 0);
                int lessonId = downloadedLesson.lessonId;
                Intent intent = new Intent(mContext, LessonAudioPlayerActivity.class);
                // start playing right away only when a different lesson is chosen
                intent.putExtra("IS_INSTANT_PLAY", lastLessonId != lessonId);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("AUDIO_URL", downloadedLesson.downloadUrl);
                editor.putInt("COURSE_ID", downloadedLesson.courseId);
                editor.putInt("LESSON_ID", lessonId);
                // commit writes synchronously, so the new values are stored before the player
                // activity starts.
                editor.commit();
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    protected void refresh() {
        // The database query runs on a plain worker thread, and its mapped result is passed to
        // displayData from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Ordered by descending id so the most recently inserted rows come first, capped
                // at 100.
                List<DownloadedLessonDb> list = DataSupport
                        .order("id desc")
                        .limit(100)
                        .find(DownloadedLessonDb.class);
                displayData(DataMapper.downloadedLessons(list));
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registerReceiver call in initData.
        mContext.unregisterReceiver(mReceiver);
    }
}
