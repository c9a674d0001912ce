/*
 * Runs lesson audio downloads in a bound service, one DownloadTask at a time, controlled from the
 * UI through DownloadBinder. Bytes go to a .part file beside the final path and are renamed into
 * place only once the body has fully arrived, so the target path holds only finished files. Every
 * start, pause and cancel bumps the task's generation counter; a worker thread stops once the
 * counter differs from the value it started with, and fileLock keeps workers and deletion of the
 * partial file from overlapping. Progress, completion and failure are posted to the main thread,
 * where the listener, toasts and broadcast run.
 */
package com.caldalix.salesandmarket.util.download;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.caldalix.salesandmarket.Config;
import com.caldalix.salesandmarket.data.bean.Lesson;
import com.caldalix.salesandmarket.data.db.DownloadedLessonDb;
import com.caldalix.salesandmarket.ui.DownloadingListFragment;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.constant.BroadcastAction;
import com.caldalix.salesandmarket.util.constant.PreferenceKey;

import org.litepal.crud.DataSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one lesson's audio at a time to DownloadUtil.getLessonFilePath. A paused download
 * keeps its partial file and resumes from there with an HTTP Range request. When a download
 * completes, the lesson is recorded as a DownloadedLessonDb row and the DOWNLOAD_SUCCESS broadcast
 * goes out.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";
    /**
     * Minimum gap between progress posts, so a fast connection does not send the main thread one
     * message per 8 KB buffer.
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final DownloadBinder mBinder = new DownloadBinder();
    /**
     * Carries progress, completion and failure from worker threads to the main thread, where
     * mDownloadTask bookkeeping, toasts and the listener run.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The single current task, running or paused; completion clears it on the main thread, and
     * cancelDownload clears it directly.
     */
    private DownloadTask mDownloadTask;
    private DownloadingListFragment.DownloadingListener mDownloadingListener;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Pausing rather than cancelling keeps the partial file, so a later task for the same lesson
     * resumes from its length.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDownloadTask != null) {
            mDownloadTask.pause();
        }
    }

    public class DownloadBinder extends Binder {

        /**
         * Checks run in order: no audio url, already downloaded with its file present, same lesson
         * as the current task (resume if paused, otherwise report it as running), and another
         * lesson still running. Only when none of these stop it is a new task created.
         */
        public void startDownload(Lesson lesson) {
            if (lesson == null || TextUtils.isEmpty(lesson.getVideoUrl())) {
                toast("该课时暂无可下载的音频");
                return;
            }
            if (isDownloaded(lesson)) {
                toast("该课时已下载");
                return;
            }
            if (mDownloadTask != null) {
                if (mDownloadTask.lesson.getId() == lesson.getId()) {
                    if (!mDownloadTask.isRunning()) {
                        mDownloadTask.start();
                        toast("继续下载");
                    } else {
                        toast("正在下载");
                    }
                    return;
                }
                if (mDownloadTask.isRunning()) {
                    toast("已有课时正在下载，请稍后");
                    return;
                }
                // A paused task of another lesson is dropped together with its partial file, since
                // the service keeps only one task.
                mDownloadTask.cancel();
            }
            mDownloadTask = new DownloadTask(lesson);
            mDownloadTask.start();
            toast("开始下载");
        }

        /**
         * Resumes the paused download, if there is one.
         */
        public void startDownload() {
            if (mDownloadTask != null && !mDownloadTask.isRunning()) {
                mDownloadTask.start();
            }
        }

        public void pauseDownload() {
            if (mDownloadTask != null) {
                mDownloadTask.pause();
            }
        }

        /**
         * Stops the download and deletes its partial file.
         */
        public void cancelDownload() {
            // Clearing the field makes isDownloading and getLesson report nothing, and
            // postProgress then drops any late progress from the old worker.
            if (mDownloadTask != null) {
                mDownloadTask.cancel();
                mDownloadTask = null;
            }
        }

        /**
         * False for a paused task, even though getDownloadTask still returns it and it can be
         * resumed.
         */
        public boolean isDownloading() {
            return mDownloadTask != null && mDownloadTask.isRunning();
        }

        /**
         * The current download, running or paused; null when there is none.
         */
        public DownloadTask getDownloadTask() {
            return mDownloadTask;
        }

        public Lesson getLesson() {
            return mDownloadTask == null ? null : mDownloadTask.lesson;
        }

        /**
         * The listener is called on the main thread; null removes it.
         */
        public void setDownloadingListener(DownloadingListFragment.DownloadingListener listener) {
            // Only one listener is kept; setting a new one replaces the previous.
            mDownloadingListener = listener;
        }
    }

    /**
     * One lesson's download. Each start runs a new worker thread; a pause or cancel makes the
     * running worker stop at its next read. The file lock keeps a resumed worker from writing
     * before the stopped one has let go of the partial file.
     */
    public class DownloadTask {

        private final Lesson lesson;
        private final String url;
        private final File target;
        private final File partFile;
        private final String courseTitle;
        private final String courseImgUrl;
        private final Object fileLock = new Object();
        /**
         * Bumped by every start, pause and cancel; a worker carries the value it was started with
         * and stops once they differ. Volatile so worker threads see changes made on the main
         * thread.
         */
        private volatile int generation;
        private volatile boolean running;
        /**
         * Lets onFailed stay silent about errors that a cancel caused.
         */
        private volatile boolean cancelled;

        DownloadTask(Lesson lesson) {
            this.lesson = lesson;
            String audioUrl = lesson.getVideoUrl();
            // Urls beginning with "/" get the image host prefixed before HttpUtil.rewriteUrl. The
            // file path is built from the url as stored on the lesson, so isDownloaded computes
            // the same path.
            this.url = HttpUtil.rewriteUrl(audioUrl.startsWith("/") ? Config.IMG_URL_HOST + audioUrl : audioUrl);
            this.target = new File(DownloadUtil.getLessonFilePath(audioUrl, lesson.getCourseId(), lesson.getId()));
            // Because bytes land in this sibling file, isDownloaded never finds a half-written
            // file at the target path.
            this.partFile = new File(target.getPath() + ".part");
            // Course title and image are read from preferences when the task is created, so the
            // saved row records the course current at that moment, not at completion.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DownloadService.this);
            this.courseTitle = prefs.getString(PreferenceKey.COURSE_NAME, "");
            this.courseImgUrl = prefs.getString(PreferenceKey.COURSE_IMG_URL, "");
        }

        boolean isRunning() {
            return running;
        }

        /**
         * The new worker receives the incremented generation. Example: start gives 1, pause makes
         * 2, start gives 3; the first worker, if still reading, returns at its next read and
         * releases fileLock, after which the third continues from the part file's length.
         */
        void start() {
            cancelled = false;
            running = true;
            final int myGeneration = ++generation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runDownload(myGeneration);
                }
            }, "download-lesson-" + lesson.getId()).start();
        }

        /**
         * The file is left alone; the worker notices the new generation at its next buffer and
         * returns false, keeping the partial file for a later Range request.
         */
        void pause() {
            running = false;
            generation++;
        }

        /**
         * Deletion runs on its own thread because it has to wait for fileLock, which a worker may
         * hold until its current read returns.
         */
        void cancel() {
            running = false;
            cancelled = true;
            generation++;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (fileLock) {
                        partFile.delete();
                    }
                }
            }).start();
        }

        /**
         * The whole download runs under fileLock, so workers and deletion of this task's part file
         * take turns. A worker that gets the lock after a newer start, pause or cancel returns
         * without making a request.
         */
        private void runDownload(int myGeneration) {
            synchronized (fileLock) {
                if (myGeneration != generation) {
                    return;
                }
                try {
                    if (download(myGeneration)) {
                        finish();
                    }
                } catch (IOException | RuntimeException e) {
                    LogUtil.w(TAG, "download failed: " + e);
                    onFailed(myGeneration);
                }
            }
        }

        /**
         * @return true when the whole file is there, false when stopped by pause or cancel
         */
        private boolean download(int myGeneration) throws IOException {
            // The course directory is created on first use; failing to create it is handled like
            // any other I/O error.
            File dir = partFile.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            // The existing part length is the resume offset; for example, 300000 bytes on disk
            // sends "Range: bytes=300000-".
            long downloaded = partFile.exists() ? partFile.length() : 0;
            Request.Builder builder = new Request.Builder().url(url);
            if (downloaded > 0) {
                builder.header("Range", "bytes=" + downloaded + "-");
            }
            LogUtil.w(TAG, "GET " + url + " from byte " + downloaded);
            try (Response response = HttpUtil.getOkHttpClient().newCall(builder.build()).execute()) {
                // A 416 with a non-empty part file means the server has no bytes past that offset;
                // this is treated as a complete file, so finish renames it.
                if (response.code() == 416 && downloaded > 0) {
                    return true;
                }
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // Only a 206 answer continues the part file; a 200 to a Range request carries the
                // whole file, so the part file is rewritten from byte 0.
                boolean append = downloaded > 0 && response.code() == 206;
                if (!append) {
                    downloaded = 0;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    throw new IOException("empty answer");
                }
                long length = body.contentLength();
                // contentLength counts only this answer's bytes, so the resume offset is added; an
                // unknown length stays -1. Example: 300000 on disk plus a 700000-byte 206 body
                // gives a total of 1000000.
                long total = length < 0 ? -1 : downloaded + length;
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                try (InputStream in = body.byteStream();
                     OutputStream out = new FileOutputStream(partFile, append)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // Checked before each write, so a stale worker stops at the first buffer
                        // read after the generation changed without writing it; the try blocks
                        // close the stream and response on the way out.
                        if (myGeneration != generation) {
                            return false;
                        }
                        out.write(buffer, 0, n);
                        downloaded += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            postProgress(downloaded, total);
                        }
                    }
                }
                // The last report ignores the interval; when the length was unknown, the
                // downloaded count is reported as the total.
                postProgress(downloaded, total < 0 ? downloaded : total);
                // A pause or cancel that lands after the final read still keeps the file from
                // being finished.
                return myGeneration == generation;
            }
        }

        /**
         * Runs on the worker thread under fileLock: an older target file is removed, the part file
         * is renamed into place, and a row is added only if none exists for this lessonId, so
         * repeat downloads add no duplicate rows. The lesson's own image is used when set,
         * otherwise the course image taken from preferences.
         */
        private void finish() throws IOException {
            if (target.exists() && !target.delete()) {
                throw new IOException("cannot replace " + target);
            }
            if (!partFile.renameTo(target)) {
                throw new IOException("cannot rename " + partFile);
            }
            List<DownloadedLessonDb> rows = DataSupport.where("lessonId = ?", "" + lesson.getId())
                    .find(DownloadedLessonDb.class);
            if (rows == null || rows.isEmpty()) {
                DownloadedLessonDb row = new DownloadedLessonDb();
                row.setLessonId(lesson.getId());
                row.setCourseId(lesson.getCourseId());
                row.setImgUrl(TextUtils.isEmpty(lesson.getSrc()) ? courseImgUrl : lesson.getSrc());
                row.setCourseTitle(courseTitle);
                row.setLessonTitle(lesson.getTitle());
                row.setDuration(lesson.getDuration());
                row.setAudioUrl(lesson.getVideoUrl());
                row.save();
            }
            // The state change and the broadcast happen on the main thread; the field is cleared
            // only if it still points at this task.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    running = false;
                    if (mDownloadTask == DownloadTask.this) {
                        mDownloadTask = null;
                    }
                    toast(lesson.getTitle() + " 下载完成");
                    sendBroadcast(new Intent(BroadcastAction.DOWNLOAD_SUCCESS));
                }
            });
        }

        /**
         * Only the current run of a task that was not cancelled reports failure. The task stays in
         * mDownloadTask with running false, so startDownload can resume from the partial file.
         */
        private void onFailed(final int myGeneration) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (myGeneration == generation && !cancelled) {
                        running = false;
                        toast("下载失败，请稍后重试");
                    }
                }
            });
        }

        /**
         * Progress from a task that is no longer the current one is dropped, so it cannot
         * overwrite what the listener shows for its replacement.
         */
        private void postProgress(final long downloaded, final long total) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadingListener != null && mDownloadTask == DownloadTask.this) {
                        mDownloadingListener.onProgress(downloaded, total);
                    }
                }
            });
        }
    }

    /**
     * A lesson counts as downloaded only when it has a row and its file still exists at the
     * computed path; a row whose file is gone allows downloading again.
     */
    private boolean isDownloaded(Lesson lesson) {
        List<DownloadedLessonDb> rows = DataSupport.where("lessonId = ?", "" + lesson.getId())
                .find(DownloadedLessonDb.class);
        if (rows == null || rows.isEmpty()) {
            return false;
        }
        return new File(DownloadUtil.getLessonFilePath(lesson.getVideoUrl(), lesson.getCourseId(),
                lesson.getId())).exists();
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
