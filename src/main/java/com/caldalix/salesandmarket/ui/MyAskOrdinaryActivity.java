/*
 * Plays audio answers that arrive as local PLAY_ANSWER broadcasts, such as those sent from
 * MyAskIAskFragment, through one MediaPlayer that is created on first use. For each request the
 * receiver pauses the URL already playing, resumes the same URL, or resets and loads a new URL on
 * a worker thread; playback starts only after audio focus is granted. focusChangeListener then
 * pauses, ducks or resumes as focus changes. mAnswerUrl holds the last URL that loaded
 * successfully and drives that choice. A TDialog animation is shown for a fixed time on each play;
 * onDestroy releases the player, the receiver and the focus.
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
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.timmy.tdialog.TDialog;

import java.io.IOException;

public class MyAskOrdinaryActivity extends BaseActivity {

    private MediaPlayer mediaPlayer;
    /**
     * Each branch catches IllegalStateException because focus can change while the worker thread
     * is resetting or preparing the player.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange){
                case AudioManager.AUDIOFOCUS_GAIN:
                    try {
                        // Gaining focus restores full volume after ducking and restarts playback,
                        // including after a pause caused by a permanent loss.
                        mediaPlayer.setVolume(1.0f, 1.0f);
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    try {
                        if (mediaPlayer.isPlaying()) {
                            // Ducking lowers both channels to 0.2 instead of pausing; the gain
                            // branch brings them back to 1.0.
                            mediaPlayer.setVolume(0.2f, 0.2f);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };
    private BroadcastReceiver mReceiverPlay;
    private TDialog mPlayingDialog;
    private Handler mHandler = new Handler();
    private Runnable mStopPlayingDialogRunnable = new Runnable() {
        @Override
        public void run() {
            // The fragment manager check skips dismiss when the dialog is not currently added.
            if (mPlayingDialog.getFragmentManager() != null) {
                mPlayingDialog.dismiss();
            }
        }
    };
    /**
     * Written on the worker thread only after a new source has prepared and started, so a failed
     * load keeps the previous value.
     */
    private String mAnswerUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ask_ordinary);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));

        mPlayingDialog = Utility.createPlayingDialog(getSupportFragmentManager());

        mReceiverPlay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String answerUrl = intent.getStringExtra("answer_url");
                if (TextUtils.isEmpty(answerUrl)) {
                    Toast.makeText(MyAskOrdinaryActivity.this, "获取音频资源失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A repeat request for the URL that is playing pauses it. Example: tapping the
                // same answer three times plays it, pauses it, and then resumes it through the
                // same-URL branch below without reloading.
                if (mediaPlayer != null && mediaPlayer.isPlaying() && answerUrl.equals(mAnswerUrl)) {
                    mediaPlayer.pause();
                    return;
                }

                // Focus is requested again for every start or resume, and failure leaves the
                // player untouched with a toast.
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int result = am.requestAudioFocus(focusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    // Created once on the first granted request and reused for every later answer.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }

                    if (answerUrl.equals(mAnswerUrl)) {
                        startAnimating();
                        mediaPlayer.start();
                    } else {
                        // reset returns the player to idle so it accepts a new data source.
                        // prepare() is synchronous and may wait on the network, so it runs off the
                        // UI thread.
                        mediaPlayer.reset();
                        startAnimating();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mediaPlayer.setDataSource(answerUrl);
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                    // Only recorded after start succeeds; on failure the toast
                                    // shows and the next request for this URL takes the reload
                                    // path again.
                                    mAnswerUrl = answerUrl;
                                } catch (IOException | IllegalStateException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(MyAskOrdinaryActivity.this, "加载音频资源失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }

                } else {
                    Toast.makeText(MyAskOrdinaryActivity.this, "获取音频焦点失败", Toast.LENGTH_SHORT).show();
                }

            }

        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverPlay, new IntentFilter("com.caldalix.salesandmarket.PLAY_ANSWER"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels the pending dismissal and closes the dialog, while playback
        // itself is not paused here.
        mHandler.removeCallbacks(mStopPlayingDialogRunnable);
        if (mPlayingDialog.getFragmentManager() != null) {
            mPlayingDialog.dismiss();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            try {
                // stop() can throw when the player never reached a prepared state, so it is caught
                // to let release() still run.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverPlay);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
    }


    private void startAnimating() {
        mPlayingDialog.show();
        // The dialog is dismissed after MyNumbers.PLAYING_ANIMATION_DURATION, not when the audio
        // ends.
        mHandler.postDelayed(mStopPlayingDialogRunnable, MyNumbers.PLAYING_ANIMATION_DURATION);
    }

}
