/*
 * Drives one push session through three states held in two flags: idle with neither flag set, live
 * with mLiveStreamingOn set, and finished with mLiveFinished set. onCreate reads the lesson extras
 * and the PublishParam and leaves at once when there is no push URL; otherwise it sets up the
 * preview or the course image. The push button, the back key and onDestroy all lead to startPush
 * or stopPush. Those two flip the flags, relabel the UI and call reportLiveStatus. The capture
 * object is created in onCreate and released only in onDestroy, after any running push has been
 * stopped.
 */
package com.caldalix.salesandmarket.streaming.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.ui.WriterStreamingListActivity;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.vcloud.video.effect.VideoEffect;

/**
 * The writer's pusher screen for one live lesson. A video lesson shows the camera preview in the
 * chosen orientation, with camera switch and filters; an audio lesson shows the course image.
 * Starting the push reports the lesson as live ("3") and stopping it as finished ("4") through
 * product/changeLiveStatus; a finished lesson cannot be pushed again from this screen.
 */
public class LiveStreamingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag for the warning logged when a status report fails.
     */
    private static final String TAG = "LiveStreamingActivity";

    /**
     * Values of the lesson's liveStatus, as the lesson lists read them.
     */
    private static final String LIVE_STATUS_LIVE = "3";
    private static final String LIVE_STATUS_FINISHED = "4";

    /**
     * Index-aligned with FILTER_NAMES, ten entries each. The dialog shows the names and the tapped
     * position picks the type here, so both arrays must keep the same order and length.
     */
    private static final VideoEffect.FilterType[] FILTER_TYPES = {
            VideoEffect.FilterType.none, VideoEffect.FilterType.nature, VideoEffect.FilterType.healthy,
            VideoEffect.FilterType.pixar, VideoEffect.FilterType.tender, VideoEffect.FilterType.clean,
            VideoEffect.FilterType.brooklyn, VideoEffect.FilterType.calm, VideoEffect.FilterType.whiten,
            VideoEffect.FilterType.fairytale
    };
    private static final String[] FILTER_NAMES = {
            "无", "自然", "健康", "皮克斯", "柔和", "清新", "布鲁克林", "宁静", "美白", "童话"
    };

    private SurfaceView mPreview;
    private ImageView mImgCourse;
    private TextView mTxtTime;
    private TextView mTxtStatus;
    private Button mBtnPush;
    private Button mBtnSwitchCamera;
    private Button mBtnFilter;

    /**
     * Created in onCreate and set to null in onDestroy; the click handlers and startPush and
     * stopPush assume it exists.
     */
    private lsMediaCapture mLSMediaCapture;
    /**
     * Supplies the push URL, stream type, record path and starting camera. onCreate finishes the
     * screen if this object or its URL is missing.
     */
    private WriterStreamingListActivity.PublishParam mPublishParam;
    private String mStartTime;
    private String mEndTime;
    /**
     * This id and mOnDemandId go with every status report to identify the lesson. Each is 0 when
     * its extra is absent.
     */
    private int mHourId;
    private int mOnDemandId;
    private String mCourseImg;
    /**
     * True for an AUDIO stream type; in that case no camera preview is started or stopped.
     */
    private boolean mAudioOnly;
    /**
     * stopPush clears this flag and sets mLiveFinished, and startPush refuses to run once
     * finished, so the two flags are never true together.
     */
    private boolean mLiveStreamingOn = false;
    private boolean mLiveFinished = false;
    /**
     * Position in FILTER_TYPES of the filter in use, so the dialog reopens with it checked; it
     * starts at the first entry, none.
     */
    private int mFilterIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        mStartTime = intent.getStringExtra("START_TIME");
        mEndTime = intent.getStringExtra("END_TIME");
        mHourId = intent.getIntExtra("HOUR_ID", 0);
        mOnDemandId = intent.getIntExtra("ON_DEMAND_ID", 0);
        mCourseImg = intent.getStringExtra("COURSE_IMG");
        boolean isLandscape = intent.getBooleanExtra("IS_LANDSCAPE", false);
        // Null when the extra is absent, which the next check turns into a toast and finish.
        mPublishParam = (WriterStreamingListActivity.PublishParam) intent.getSerializableExtra("data");
        if (mPublishParam == null || TextUtils.isEmpty(mPublishParam.pushUrl)) {
            Toast.makeText(this, "无法获取推流地址", Toast.LENGTH_SHORT).show();
            // Returning here skips the view lookups and capture setup, and leaves mLSMediaCapture
            // null, which onDestroy checks for.
            finish();
            return;
        }
        mAudioOnly = mPublishParam.streamType == lsMediaCapture.StreamType.AUDIO;

        // The orientation only matters for the camera picture; an audio lesson stays portrait.
        setRequestedOrientation(!mAudioOnly && isLandscape
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the display awake while the screen is open, so the screen does not time out during
        // a broadcast.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_streaming);

        mPreview = findViewById(R.id.live_preview);
        mImgCourse = findViewById(R.id.img_live_course);
        mTxtTime = findViewById(R.id.txt_live_time);
        mTxtStatus = findViewById(R.id.txt_live_status);
        mBtnPush = findViewById(R.id.btn_push);
        mBtnSwitchCamera = findViewById(R.id.btn_switch_camera);
        mBtnFilter = findViewById(R.id.btn_filter);

        // The time line shows when either bound is known, and a missing bound prints as empty:
        // start "19:00" with no end gives "直播时间：19:00 - ".
        if (!TextUtils.isEmpty(mStartTime) || !TextUtils.isEmpty(mEndTime)) {
            mTxtTime.setText("直播时间：" + (mStartTime == null ? "" : mStartTime) + " - " + (mEndTime == null ? "" : mEndTime));
        }

        // Created for both kinds of lesson, because audio pushes also go through it.
        mLSMediaCapture = new lsMediaCapture(this);
        if (mAudioOnly) {
            mPreview.setVisibility(View.GONE);
            mBtnSwitchCamera.setVisibility(View.GONE);
            mBtnFilter.setVisibility(View.GONE);
            mImgCourse.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mCourseImg)) {
                Glide.with(this).load(mCourseImg).into(mImgCourse);
            }
        } else {
            // frontCamera picks the starting camera. The preview runs until onDestroy whether or
            // not a push is active.
            mLSMediaCapture.startVideoPreview(mPreview, mPublishParam.frontCamera, true);
        }

        mBtnPush.setOnClickListener(this);
        mBtnSwitchCamera.setOnClickListener(this);
        mBtnFilter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_push:
                // While live, the button ends the broadcast behind a confirmation because ending
                // is final; otherwise it tries to start. stopPush disables the button, so after
                // that neither branch runs.
                if (mLiveStreamingOn) {
                    new AlertDialog.Builder(this)
                            .setMessage("结束后本节课将标记为已结束，确定结束直播吗？")
                            .setNegativeButton("取消", null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    stopPush();
                                }
                            })
                            .show();
                } else {
                    startPush();
                }
                break;

            case R.id.btn_switch_camera:
                // Reachable only for video lessons, because the audio setup hides this button.
                mLSMediaCapture.switchCamera();
                break;

            case R.id.btn_filter:
                new AlertDialog.Builder(this)
                        .setTitle("滤镜")
                        .setSingleChoiceItems(FILTER_NAMES, mFilterIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mFilterIndex = which;
                                // which is the tapped position; for example, 3 selects pixar,
                                // shown as 皮克斯.
                                mLSMediaCapture.setFilterType(FILTER_TYPES[which]);
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no push running, back leaves directly, and that includes after the lesson has
        // finished.
        if (!mLiveStreamingOn) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage("正在直播，确定结束直播并退出吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // stopPush runs before finish, so the finished status is reported on the
                        // way out and onDestroy then finds no push to stop.
                        stopPush();
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        // Null when onCreate left early because there was no push URL.
        if (mLSMediaCapture != null) {
            // Leaving without the back button (e.g. the task is removed) still ends the lesson.
            if (mLiveStreamingOn) {
                stopPush();
            }
            // Audio lessons never started a preview, so there is none to stop.
            if (!mAudioOnly) {
                mLSMediaCapture.stopVideoPreview();
            }
            // Released last, after streaming and preview have ended, then cleared so nothing uses
            // it afterward.
            mLSMediaCapture.uninitLsMediaCapture();
            mLSMediaCapture = null;
        }
        super.onDestroy();
    }

    private void startPush() {
        // A finished lesson stays finished, so a later start request is ignored.
        if (mLiveFinished) {
            return;
        }
        // The stream is initialised first and then started. If either step fails, the flags stay
        // unchanged and the user can press again.
        if (!mLSMediaCapture.initLiveStream(mPublishParam.pushUrl, mPublishParam.streamType, mPublishParam.recordPath)
                || !mLSMediaCapture.startLiveStreaming()) {
            Toast.makeText(this, "推流启动失败，请检查推流地址和网络", Toast.LENGTH_SHORT).show();
            return;
        }
        mLiveStreamingOn = true;
        mBtnPush.setText("结束直播");
        mTxtStatus.setText("直播中");
        // The lesson is reported live only after the stream has actually started.
        reportLiveStatus(LIVE_STATUS_LIVE);
    }

    private void stopPush() {
        // Makes repeated calls harmless, so the click, back and destroy paths can each call it.
        if (!mLiveStreamingOn) {
            return;
        }
        mLSMediaCapture.stopLiveStreaming();
        mLiveStreamingOn = false;
        // Set before the report, so startPush refuses this lesson even if the report fails.
        mLiveFinished = true;
        mBtnPush.setText("直播已结束");
        mBtnPush.setEnabled(false);
        mTxtStatus.setText("已结束");
        reportLiveStatus(LIVE_STATUS_FINISHED);
    }

    /**
     * The answer arrives on a network thread. A failure is only shown as a toast: the push itself
     * goes on or stays stopped.
     */
    private void reportLiveStatus(final String liveStatus) {
        // Concatenating with an empty string turns each id into text; for example, 12 becomes
        // "12".
        ApiUtil.changeLiveStatus("" + mHourId, "" + mOnDemandId, liveStatus, new OnGsonObjListener() {
            @Override
            public void onGson(final BaseResult result) {
                // Success needs a non-null result whose code equals ResponseResult.SUCCESS.
                // Anything else is logged and shown to the user.
                if (result != null && result.result == ResponseResult.SUCCESS) {
                    return;
                }
                LogUtil.w(TAG, "changeLiveStatus " + liveStatus + " failed: " + (result == null ? "no answer" : result.msg));
                // Toasts have to be shown from the main thread, so the message is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The application context lets the toast appear even if the activity has
                        // already finished, as on the exit path.
                        Toast.makeText(getApplicationContext(),
                                result != null && !TextUtils.isEmpty(result.msg) ? result.msg : "直播状态更新失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
