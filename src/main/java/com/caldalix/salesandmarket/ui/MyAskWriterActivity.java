/*
 * Builds a two-tab screen for questions the user asked and questions asked of them, and plays
 * answer audio on request. onCreate wires a title indicator to a non-sliding pager of two
 * fragments and registers an in-process receiver. That receiver decides between pausing, resuming
 * or loading a new stream, after asking for audio focus. A background thread loads new streams
 * while a playing dialog shows for a fixed time. mediaPlayer and mAnswerUrl, which record the
 * loaded stream, are shared between the receiver, the loading thread, the focus listener and
 * onDestroy, which releases the player and unregisters the receiver.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.ui.common.view.NoSlidingViewPaper;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyColors;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.timmy.tdialog.TDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Two-tab screen for asked and received questions. It also plays answer audio when an in-process
 * "com.caldalix.salesandmarket.PLAY_ANSWER" broadcast arrives with an "answer_url" extra.
 */
public class MyAskWriterActivity extends BaseActivity {

    /**
     * CHANNELS is static, so it already holds its value when this instance initializer runs, even
     * though it is declared further down.
     */
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);
    /**
     * Filled in onCreate in the same order as the titles, so tab index i shows fragment i.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    private MagicIndicator mIndicator;
    private FragmentContainerHelper mFragmentContainerHelper;

    private NoSlidingViewPaper mViewPager;
    private FragmentPagerAdapter mFragmentPagerAdapter;

    private static final String[] CHANNELS = new String[]{"我的提问", "提问我的"};

    /**
     * Created once in findViews. startAnimating shows it, and the delayed runnable or onPause
     * dismisses it.
     */
    private TDialog mPlayingDialog;

    private BroadcastReceiver mReceiverPlay;
    /**
     * Created on the first broadcast that gets audio focus and reused after that. The loading
     * thread also uses it as its lock.
     */
    private MediaPlayer mediaPlayer;
    /**
     * URL of the stream that was last prepared and started. It is set only after start succeeds,
     * so comparing an incoming URL with it tells whether the stream is already loaded.
     */
    private String mAnswerUrl;

    @SuppressWarnings("deprecation")
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    try {
                        // Volume goes back to 1 because a duckable loss may have left it at 0.2.
                        mediaPlayer.setVolume(1, 1);
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    try {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    try {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.setVolume(0.2f, 0.2f);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    try {
                        if (mediaPlayer.isPlaying())
                            mediaPlayer.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Built while the activity is created on the main thread, so posted runnables run on the main
     * looper.
     */
    private Handler mHandler = new Handler();
    private Runnable mStopPlayingDialogRunnable = new Runnable() {
        @Override
        public void run() {
            // getFragmentManager() is non-null only while the dialog fragment is attached, so a
            // dialog that is not showing is not dismissed.
            if (mPlayingDialog.getFragmentManager() != null) {
                mPlayingDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ask_writer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full width. Every title weight is 1, so the
        // two tabs share the width equally.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int i) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mTitleDataList.get(i));
                simplePagerTitleView.setNormalColor(MyColors.INDICATOR_NORMAL);
                simplePagerTitleView.setSelectedColor(MyColors.INDICATOR_HIGHLIGHT);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(i);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a fixed-width line, here 60dp converted to pixels, instead of
                // one that matches the title width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                indicator.setLineWidth(UIUtil.dip2px(context, 60));
                indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1;
            }
        });
        mIndicator.setNavigator(commonNavigator);
        // The helper animates the indicator whenever a page is selected. It gets those selections
        // from the page-change listener added below, with an overshoot curve over 300 ms.
        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

        // Clearing first means the list holds exactly these two fragments, in title order,
        // whenever onCreate runs.
        mFragmentList.clear();
        mFragmentList.add(new MyAskIAskFragment());
        mFragmentList.add(new MyAskAskMeFragment());

        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);
        // With two pages, a limit of 1 keeps the other page alive, so both fragments stay loaded.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mFragmentContainerHelper.handlePageSelected(position);
            }
        });

        // A broadcast with the URL that is now playing only pauses it. A URL that is already
        // loaded but not playing is resumed. Any other URL is loaded fresh on a worker thread. An
        // empty URL, or a refused focus request, shows a toast and plays nothing.
        mReceiverPlay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String answerUrl = intent.getStringExtra("answer_url");
                if (TextUtils.isEmpty(answerUrl)) {
                    Toast.makeText(MyAskWriterActivity.this, "获取音频资源失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A different URL arriving while audio plays falls through, and the current stream
                // is replaced.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    if (answerUrl.equals(mAnswerUrl)) {
                        mediaPlayer.pause();
                        return;
                    }
                }

                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                //请求获取音频焦点 如果请求成功
                int result = am.requestAudioFocus(
                        focusChangeListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    Toast.makeText(MyAskWriterActivity.this, "获取音频焦点失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                // The player still holds this stream because mAnswerUrl is set only after a
                // successful start, so start() resumes it without loading again.
                if (answerUrl.equals(mAnswerUrl)) { // 说明资源已经加载好，直接播放即可
                    startAnimating();
                    mediaPlayer.start();
                } else {
                    startAnimating();
                    // prepare() blocks while the stream loads, so loading runs off the main
                    // thread. Loads hold the player's lock, so one load never resets another
                    // mid-prepare.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Load steps on the shared player are serialized by locking on the
                            // player itself.
                            synchronized (mediaPlayer) {
                                try {
                                    // An empty mAnswerUrl means nothing has been loaded yet and
                                    // the player is still in its initial idle state, so reset is
                                    // skipped.
                                    if (!TextUtils.isEmpty(mAnswerUrl)) {
                                        mediaPlayer.reset();
                                    }
                                    try {
                                        mediaPlayer.setDataSource(answerUrl);
                                        mediaPlayer.prepare();
                                        mediaPlayer.start();
                                        mAnswerUrl = answerUrl;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // return the player to the idle state so the next attempt can set a data source
                                        mediaPlayer.reset();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(MyAskWriterActivity.this, "加载音频资源失败", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } catch (IllegalStateException e) {
                                    // The player was released when the screen closed.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent within this process. The receiver is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mReceiverPlay,
                new IntentFilter("com.caldalix.salesandmarket.PLAY_ANSWER"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the scheduled dismissal before dismissing directly, so the runnable does not
        // fire after the screen is paused.
        mHandler.removeCallbacks(mStopPlayingDialogRunnable);
        if (mPlayingDialog.getFragmentManager() != null) {
            mPlayingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() throws IllegalStateException when the player was never prepared. The exception is
        // caught so release() still runs.
        if (mediaPlayer != null) {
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

    private void findViews() {
        mIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mViewPager = (NoSlidingViewPaper) findViewById(R.id.view_paper);
        mPlayingDialog = Utility.createPlayingDialog(getSupportFragmentManager());
    }

    /**
     * Shows the playing dialog and schedules its dismissal after
     * MyNumbers.PLAYING_ANIMATION_DURATION. The dialog therefore closes after that delay whether
     * or not the audio has finished.
     */
    private void startAnimating() {
        mPlayingDialog.show();
        mHandler.postDelayed(mStopPlayingDialogRunnable, MyNumbers.PLAYING_ANIMATION_DURATION);
    }

}
