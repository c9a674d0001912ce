/*
 * Hosts the two answer tabs and plays voice answers for them. A tab fragment sends a local
 * broadcast with action PLAY_ANSWER and the URL in the "answer_url" extra, and the receiver passes
 * that URL to play. play either pauses the answer that is playing, resumes the one last loaded, or
 * resets the shared MediaPlayer and prepares a new URL on a worker thread. Audio focus changes
 * pause and resume that same player. onPause dismisses the playing dialog, and onDestroy releases
 * the player, gives up focus and unregisters the receiver.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.timmy.tdialog.TDialog;

import java.io.IOException;

/**
 * 问答：在线问答、专家问答两个页签；页签发来的 PLAY_ANSWER 广播在这里播放语音回答
 */
public class HomeAskActivity extends TabBaseActivity {

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as the activity.
     */
    private BroadcastReceiver mReceiverPlay;
    /**
     * Created on the first play request and reused for every later answer; it stays null until
     * then, which onDestroy checks before releasing.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set on the worker thread only after start succeeds; play compares each request with it to
     * decide between pausing, resuming and loading anew.
     */
    private String mAnswerUrl;
    private TDialog mPlayingDialog;
    private Handler mHandler = new Handler();
    /**
     * Posted by play to end the playing animation; getFragmentManager is non-null only while the
     * dialog fragment is attached, so a dialog that is already gone is left alone.
     */
    private Runnable mStopPlayingDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPlayingDialog.getFragmentManager() != null) {
                mPlayingDialog.dismiss();
            }
        }
    };
    /**
     * Registered through requestAudioFocus in play: a gain resumes, and any negative change (loss,
     * transient loss or duck) pauses if playing. An IllegalStateException from a player in the
     * wrong state is caught and logged.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            try {
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    mediaPlayer.start();
                } else if (focusChange < 0 && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One dialog instance is made here and reused: play shows it, and the runnable and onPause
        // dismiss it.
        mPlayingDialog = Utility.createPlayingDialog(getSupportFragmentManager());
        mReceiverPlay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra gives null, which play rejects with a toast.
                play(intent.getStringExtra("answer_url"));
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverPlay,
                new IntentFilter("com.caldalix.salesandmarket.PLAY_ANSWER"));
    }

    @Override
    protected void setLayoutId() {

    }

    @Override
    protected void initData() {
        // Both lists are cleared first so a repeated call does not append duplicate tabs; titles
        // and fragments are added in matching order, index 0 being the online tab.
        mTitleDataList.clear();
        mTitleDataList.add("在线问答");
        mTitleDataList.add("专家问答");

        mFragmentList.clear();
        mFragmentList.add(new HomeAskOnlineFragment());
        mFragmentList.add(new HomeAskExpertFragment());
    }

    @Override
    protected void handleViews() {
        mTxtToolbar.setText("问答");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending auto-dismiss so it cannot run after pausing, and closes the dialog
        // here instead.
        mHandler.removeCallbacks(mStopPlayingDialogRunnable);
        if (mPlayingDialog.getFragmentManager() != null) {
            mPlayingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // stop throws on a player that was never prepared; catching it lets release still run.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverPlay);
    }

    /**
     * Example: tapping an answer while it plays pauses it; tapping it again resumes from that
     * point without reloading; tapping another answer resets the player and loads the new URL.
     */
    private void play(final String answerUrl) {
        if (TextUtils.isEmpty(answerUrl)) {
            Toast.makeText(this, "获取音频资源失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // A repeat request for the answer that is playing only pauses: no focus request and no
        // dialog.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && answerUrl.equals(mAnswerUrl)) {
            mediaPlayer.pause();
            return;
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested before anything plays; if it is refused, nothing starts and the
        // dialog is not shown.
        if (am.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Toast.makeText(this, "获取音频焦点失败", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // The dialog and its timed dismissal start before loading, so the animation runs while a
        // new URL is still preparing.
        mPlayingDialog.show();
        mHandler.postDelayed(mStopPlayingDialogRunnable, MyNumbers.PLAYING_ANIMATION_DURATION);
        if (answerUrl.equals(mAnswerUrl)) {
            mediaPlayer.start();
            return;
        }
        // reset returns the player to idle, the only state in which setDataSource accepts a new
        // URL.
        mediaPlayer.reset();
        // prepare blocks until the stream is ready, so it runs off the main thread; the failure
        // toast is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer.setDataSource(answerUrl);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mAnswerUrl = answerUrl;
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HomeAskActivity.this, "加载音频资源失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
