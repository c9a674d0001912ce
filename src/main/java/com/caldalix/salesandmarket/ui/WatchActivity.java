/*
 * Hosts two tabbed list pages and plays answer audio for them. onCreate wires a MagicIndicator
 * navigator to a ViewPager through FragmentContainerHelper, then registers a local broadcast
 * receiver for the PLAY_ANSWER action. A page sends an answer URL, and the receiver pauses,
 * resumes or freshly prepares one shared MediaPlayer under audio focus, showing a playing dialog
 * that a delayed Runnable on mHandler later dismisses. onPause cancels that Runnable and closes
 * the dialog; onDestroy gives up audio focus, releases the player and unregisters the receiver,
 * all of which assume onCreate has run.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

public class WatchActivity extends BaseActivity {

    /**
     * Tab titles; their order must match the order in which the two fragments are added to
     * mFragmentList, and their count drives the navigator's getCount.
     */
    private static final String[] CHANNELS = new String[]{"我的旁听", "旁听我的"};

    private MagicIndicator mIndicator;
    private NoSlidingViewPaper mViewPager;

    private List<String> mTitleDataList = Arrays.asList(CHANNELS);
    private List<Fragment> mFragmentList = new ArrayList<>();

    private FragmentPagerAdapter mFragmentPagerAdapter;
    private FragmentContainerHelper mFragmentContainerHelper;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so broadcasts are handled
     * only between those two calls.
     */
    private BroadcastReceiver mReceiverPlay;

    /**
     * URL of the source last prepared successfully; it is set only in onPrepared and cleared
     * before a new source loads, so a match means the player already holds this URL and can resume
     * without preparing again.
     */
    private String mAnswerUrl;
    /**
     * Created lazily on the first play that gets audio focus, reused for every later URL with
     * reset between sources, and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Reacts to focus changes after the receiver's requestAudioFocus call, keeping the player's
     * position so playback can continue later.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Gain restores full volume after a duck and starts playback;
                // IllegalStateException is caught for a player that is not in a startable state,
                // such as one still preparing.
                case AudioManager.AUDIOFOCUS_GAIN:
                    //获得焦点
                    try {
                        mediaPlayer.setVolume(1.0f, 1.0f);
                        mediaPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                // Permanent loss only pauses, like a transient loss, so the paused position
                // survives for a later gain or tap.
                case AudioManager.AUDIOFOCUS_LOSS:
                    //失去焦点，你已经失去的音频焦点一段时间。你必须停下所有音频播放。
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    //暂时失去焦点，但是你很快会再次得到焦点。
                    // 你必须停止所有音频播放，但你可以安全地保持你的资源，因为你可能很快就会重新获得它
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
                // Ducking lowers both channels to 0.2 instead of pausing; a later gain resets them
                // to 1.0.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //短暂失去焦点，允许你继续播放音频在低音量背景中。
                    try {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.setVolume(0.2f, 0.2f);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Built in findViews and shown by startAnimating; onPause and mStopPlayingDialogRunnable both
     * dismiss it.
     */
    private TDialog mPlayingDialog;
    private Handler mHandler = new Handler();
    /**
     * Posted by startAnimating and removed in onPause, so the dismissal cannot fire after the
     * activity leaves the foreground.
     */
    private Runnable mStopPlayingDialogRunnable = new Runnable() {
        @Override
        public void run() {
            mPlayingDialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch);

        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        findViews();

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode together with a weight of 1 for every title splits the bar width equally, so
        // each of the two titles gets half.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(MyColors.INDICATOR_HIGHLIGHT);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a title only moves the pager; the page listener then moves the
                        // indicator line.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 60 dp width below rather than at the
                // title's text width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                indicator.setLineWidth(UIUtil.dip2px(context, 60));
                indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1f;
            }
        });
        mIndicator.setNavigator(commonNavigator);

        // The helper animates the indicator, but it is fed only from onPageSelected, so the line
        // jumps to the new tab with an overshoot instead of following a finger scroll.
        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

        // Clearing first keeps the list at exactly the two pages whose positions line up with
        // CHANNELS.
        mFragmentList.clear();
        mFragmentList.add(new WatchIWatchFragment());
        mFragmentList.add(new WatchWatchMeFragment());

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
        // With only two pages, a limit of 1 keeps both fragments alive while either one is shown.
        mViewPager.setOffscreenPageLimit(1);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mFragmentContainerHelper.handlePageSelected(position);
            }
        });

        mReceiverPlay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The URL is put in by the list fragment's click handler under the same
                // "answer_url" key.
                final String answerUrl = intent.getStringExtra("answer_url");

                if (TextUtils.isEmpty(answerUrl)) {
                    Toast.makeText(WatchActivity.this, "获取音频资源失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Tapping the answer that is currently playing acts as a pause toggle.
                if (mediaPlayer != null && mediaPlayer.isPlaying() && answerUrl.equals(mAnswerUrl)) {
                    mediaPlayer.pause();
                } else {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // Focus is requested on every start or resume; if it is refused a toast is
                    // shown and nothing plays.
                    int result = am.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        if (mediaPlayer == null) mediaPlayer = new MediaPlayer();

                        // Same URL as the last prepared source but not playing means it was
                        // paused, so it resumes from its position without preparing again.
                        if (answerUrl.equals(mAnswerUrl)) {
                            startAnimating();
                            mediaPlayer.start();
                        } else {
                            // reset returns the player to idle so setDataSource is allowed;
                            // clearing mAnswerUrl means a second tap on this URL before onPrepared
                            // takes this loading path again instead of calling start on an
                            // unprepared player.
                            mediaPlayer.reset();
                            mAnswerUrl = null;

                            startAnimating();
                            try {
                                mediaPlayer.setDataSource(answerUrl);
                                // Playback starts only once asynchronous preparation finishes, and
                                // the URL is recorded at that moment.
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mp.start();
                                        mAnswerUrl = answerUrl;
                                    }
                                });
                                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                    @Override
                                    public boolean onError(MediaPlayer mp, int what, int extra) {
                                        Toast.makeText(WatchActivity.this, "加载音频资源失败", Toast.LENGTH_SHORT).show();
                                        // Returning true marks the error as handled, so
                                        // MediaPlayer does not go on to call a completion
                                        // listener.
                                        return true;
                                    }
                                });
                                // prepareAsync keeps loading the remote stream off the main
                                // thread; success or failure arrives through the two listeners
                                // above.
                                mediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(WatchActivity.this, "加载音频资源失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(WatchActivity.this, "获取音频焦点失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // The action string must match the one the list fragment sends.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverPlay, new IntentFilter("com.caldalix.salesandmarket.PLAY_ANSWER"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        mHandler.removeCallbacks(mStopPlayingDialogRunnable);
        // Dismisses only when the dialog reports a fragment manager, so nothing is dismissed when
        // it was never shown.
        if (mPlayingDialog.getFragmentManager() != null) {
            mPlayingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
        if (mediaPlayer != null) {
            try {
                // stop can throw IllegalStateException when the player was never prepared, for
                // example while a new source is still loading; release still runs afterwards.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverPlay);
    }

    private void findViews() {
        mIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_paper);
        mPlayingDialog = Utility.createPlayingDialog(getSupportFragmentManager());
    }

    private void startAnimating() {
        mPlayingDialog.show();

        // The dialog is dismissed after PLAYING_ANIMATION_DURATION milliseconds on the main
        // thread, whether or not audio has actually begun by then.
        mHandler.postDelayed(mStopPlayingDialogRunnable, MyNumbers.PLAYING_ANIMATION_DURATION);
    }
}
