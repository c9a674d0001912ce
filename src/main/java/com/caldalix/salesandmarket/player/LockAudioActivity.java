/*
 * Shows a play/pause control above the keyguard for the current lesson, read from default
 * SharedPreferences, and drives PlayerService through its bound PlayBinder. onCreate starts and
 * binds the service, but the button state is only settled once onServiceConnected reports whether
 * playback is running. The screen stays in step with other players through PAUSE_MUSIC, STOP_MUSIC
 * and PLAY_MUSIC broadcasts. Button presses both control the binder and send those broadcasts,
 * while received broadcasts change state without calling play or pause on the binder. Lock status
 * reaches PlayerService via AudioBroadcastReceiver's is_screen_lock flag, which is true after
 * setup and false on destroy or leave.
 */
package com.caldalix.salesandmarket.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.view.SlitherFinishLayout;
import com.caldalix.salesandmarket.util.DbUtil;
import com.caldalix.salesandmarket.util.LogUtil;

/**
 * @Description: 锁屏后的audio播放Activity
 */
public class LockAudioActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * State codes for mPlayerState; the screen starts as PAUSED until the service connection
     * reports actual playback.
     */
    public static final int PLAYER_STATE_PLAYING = 1;
    public static final int PLAYER_STATE_PAUSED = 2;

    private ImageView mIvPlay;

    private int mPlayerState = PLAYER_STATE_PAUSED;
    /**
     * Lesson details are copied from preferences in onCreate; an empty URL makes play show a toast
     * instead of starting.
     */
    private String mAudioUrl;
    private String mCourseName, mTeacherName;
    private int mCourseId, mLessonId, mUserId;
    private BroadcastReceiver mReceiverPlayer;

    /**
     * Null until onServiceConnected; handlePlay and the receiver check it, and playMusic and
     * pauseMusic rely on callers having done so.
     */
    private PlayerService.PlayBinder mPlayBinder;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast directly, so this connection relies on PlayerService returning a
            // PlayBinder.
            mPlayBinder = (PlayerService.PlayBinder) service;
            if (mPlayBinder != null && mPlayBinder.isPlaying()) {
                mPlayerState = PLAYER_STATE_PLAYING;
            } else {
                mPlayerState = PLAYER_STATE_PAUSED;
            }
            setPlayBtnByState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sent before super.onCreate; this first lock-screen broadcast carries no is_screen_lock
        // extra, so the receiver forwards false.
        Intent intent = new Intent(this, AudioBroadcastReceiver.class);
        intent.setAction("com.caldalix.salesandmarket.LOCK_SCREEN_ACTION");
        sendBroadcast(intent);

        super.onCreate(savedInstanceState);

        initWindow();
        setContentView(R.layout.activity_lock_audio);
        // Lesson data is read only once here, so values written to these keys while the screen is
        // open are not picked up.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        mAudioUrl = pref.getString("AUDIO_URL", "");
        mLessonId = pref.getInt("LESSON_ID", 0);
        mCourseId = pref.getInt("COURSE_ID", 0);
        mCourseName = pref.getString("COURSE_NAME", "");
        mTeacherName = pref.getString("TEACHER_NAME", "");
        mUserId = pref.getInt("user_id", 0);
        findViews();
        // mPlayBinder stays null until the connection completes, so play/pause broadcasts that
        // arrive earlier are dropped by the null checks below.
        initPlayerService();

        //接收广播
        mReceiverPlayer = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.caldalix.salesandmarket.PAUSE_MUSIC":
                    case "com.caldalix.salesandmarket.STOP_MUSIC":
                        // Passing false only updates the button and, for pause, saves history.
                        // Because playMusic(true) and pauseMusic(true) set mPlayerState before
                        // broadcasting, this activity's own broadcasts fail these checks and do
                        // not loop. For example, tapping pause sets PAUSED, then PAUSE_MUSIC
                        // arrives and the PLAYING test is false.
                        if (mPlayBinder != null && mPlayerState == PLAYER_STATE_PLAYING) {
                            pauseMusic(false);
                        }
                        break;

                    case "com.caldalix.salesandmarket.PLAY_MUSIC":
                        if (mPlayBinder != null && mPlayerState == PLAYER_STATE_PAUSED) {
                            playMusic(false);
                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.PAUSE_MUSIC");
        intentFilter.addAction("com.caldalix.salesandmarket.STOP_MUSIC");
        intentFilter.addAction("com.caldalix.salesandmarket.PLAY_MUSIC");
        registerReceiver(mReceiverPlayer, intentFilter);
        // This second broadcast marks the screen as locked once views, service and receiver are
        // set up.
        Intent lockedIntent = new Intent(this, AudioBroadcastReceiver.class);
        lockedIntent.setAction("com.caldalix.salesandmarket.LOCK_SCREEN_ACTION");
        lockedIntent.putExtra("is_screen_lock", true);
        sendBroadcast(lockedIntent);

    }

    @Override
    protected void onDestroy() {
        LogUtil.w("lock","onDestroy");
        // Reports is_screen_lock false to PlayerService through AudioBroadcastReceiver before the
        // connection and receiver are torn down.
        Intent intent = new Intent(this, AudioBroadcastReceiver.class);
        intent.setAction("com.caldalix.salesandmarket.LOCK_SCREEN_ACTION");
        intent.putExtra("is_screen_lock", false);
        sendBroadcast(intent);
        // Unbinding only drops this connection; the service was also started with startService, so
        // it keeps running afterwards.
        unbindService(mConnection);
        unregisterReceiver(mReceiverPlayer);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽back键效果
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽back、menu键效果
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_MENU:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the screen, for example with home, reports unlocked and closes this activity;
        // onDestroy then sends the same unlock broadcast again.
        Intent intent = new Intent(this, AudioBroadcastReceiver.class);
        intent.setAction("com.caldalix.salesandmarket.LOCK_SCREEN_ACTION");
        intent.putExtra("is_screen_lock", false);
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                handlePlay();
                break;
        }
    }


    /**
     * Swipe container whose completed swipe finishes the activity, which leads to the unlock
     * broadcast in onDestroy.
     */
    SlitherFinishLayout slideLayout;

    private void initWindow() {
        if (getWindow() != null) {
            // Lets this activity show above the keyguard and dismiss a non-secure keyguard.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    private void findViews() {
        mIvPlay = (ImageView) findViewById(R.id.iv_play);
        mIvPlay.setOnClickListener(this);

        slideLayout = (SlitherFinishLayout) findViewById(R.id.slide_layout);
        slideLayout.setOnSlitherFinishListener(new SlitherFinishLayout.OnSlitherFinishListener() {
            @Override
            public void onSlitherFinish() {
                finish();
            }
        });
        slideLayout.setTouchView(getWindow().getDecorView());
    }

    private void initPlayerService() {
        Intent intent = new Intent(LockAudioActivity.this, PlayerService.class);
        startService(intent);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * A state other than the two codes leaves the icon unchanged; the pause icon shows while
     * playing and the play icon while paused.
     */
    private void setPlayBtnByState() {
        if (mPlayerState == PLAYER_STATE_PLAYING) {
            mIvPlay.setImageResource(R.drawable.ic_play_btn_pause);
        } else if (mPlayerState == PLAYER_STATE_PAUSED) {
            mIvPlay.setImageResource(R.drawable.ic_play_btn_play);
        }
    }

    private void handlePlay() {
        if (mPlayBinder == null) {
            return;
        }
        if (mPlayerState == PLAYER_STATE_PLAYING) {
            pauseMusic(true);
        } else {
            playMusic(true);
        }
    }

    private void playMusic(boolean isControlPlayer) {
        // Without a URL, mPlayerState keeps its value and nothing is broadcast.
        if (TextUtils.isEmpty(mAudioUrl)) {
            Toast.makeText(LockAudioActivity.this, R.string.failed_to_load_audio, Toast.LENGTH_LONG).show();
        } else {
            mPlayerState = PLAYER_STATE_PLAYING;
            setPlayBtnByState();
            if (isControlPlayer) {
                // play runs on a new thread, so the button flips before playback starts, and the
                // PLAY_MUSIC broadcast is not ordered against that call.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mPlayBinder.play(mAudioUrl, mCourseId, mLessonId, mCourseName, mTeacherName, true);
                    }
                }).start();
                Intent intent = new Intent("com.caldalix.salesandmarket.PLAY_MUSIC");
                sendBroadcast(intent);
            }
        }
    }

    private void pauseMusic(boolean isControlPlayer) {
        mPlayerState = PLAYER_STATE_PAUSED;
        if (isControlPlayer) {
            mPlayBinder.pause();
            Intent intent = new Intent("com.caldalix.salesandmarket.PAUSE_MUSIC");
            sendBroadcast(intent);
        }
        setPlayBtnByState();
        // History is saved on every pause, including those triggered by received PAUSE_MUSIC or
        // STOP_MUSIC, using the binder's current position and duration.
        DbUtil.savePlayHistoryByApi(mLessonId, mPlayBinder.getPlayPosition(),
                mPlayBinder.getDurationLength(), mAudioUrl, mCourseId, mUserId);
    }
}
