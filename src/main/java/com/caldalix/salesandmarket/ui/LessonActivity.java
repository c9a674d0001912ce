/*
 * Plays a course's lesson audio through a bound MediaService and shows a two-page details/comments
 * pager, a seek bar, an ongoing notification with playback buttons, and dialogs for notes,
 * comments and paid questions. The user, course, lesson and audio URL list come from default
 * SharedPreferences. They are read in onCreate and read again on every focus gain. Only the course
 * type comes from the launching intent. Once the service connects, the comma-separated URLs go to
 * the binder, playback starts at the stored index, and a one-second handler loop refreshes the
 * progress views. Play, next and previous can come from the on-screen icons or from notification
 * buttons via broadcasts, and both paths go through play(), nextMusic() and previous(), which also
 * rebuild the notification. Comments and questions are sent as signed GET URLs over OkHttp, and a
 * question that needs payment opens PayActivity.
 */
package com.caldalix.salesandmarket.ui;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.bean.Lesson;
import com.caldalix.salesandmarket.data.net.model.LessonModel;
import com.caldalix.salesandmarket.data.net.response.AskResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.ui.common.view.NoSlidingViewPaper;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyColors;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGetLessonsListener;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.caldalix.salesandmarket.util.service.IMusic;
import com.caldalix.salesandmarket.util.service.MediaService;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.base.TBaseAdapter;
import com.timmy.tdialog.list.TListDialog;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LessonActivity extends BaseActivity implements View.OnClickListener {

    public static final String COURSE_ID = "course_id";
    public static final String LESSON_ID = "lesson_id";
    public static final String AUDIO_URLS = "audio_urls";
    public static final String LECTURER_ID = "lecturer_id";
    /**
     * Intent extra key read in onCreate for the course type, which defaults to 2 when the extra is
     * absent.
     */
    public static final String CURRENT_COURSE_TYPE = "CURRENT_COURSE_TYPE";
    /**
     * Preference key for the zero-based position in the comma-separated audio list where playback
     * starts or is refreshed.
     */
    public static final String CURRENT_INDEX = "CURRENT_INDEX";
    /**
     * Explicit intent for MediaService, built in onCreate and reused when binding after the
     * storage permission is granted.
     */
    Intent MediaServiceIntent;
    /**
     * Notification views, replaced by a new RemoteViews on every initNotificationBar call.
     */
    private RemoteViews contentView;
    private int mCurrentCourseType;
    private ConstraintLayout mConstraintComment;
    private ScrollableLayout mScrollableLayout;
    private NoSlidingViewPaper mViewPager;
    private MagicIndicator mIndicator;
    private SeekBar mSeekBar;
    private IconTextView mIconNext, mIconPrevious, mIconPlay, mIconList, mIconTakeNote;
    private TextView mTxtTimeTotal, mTxtTimePlayed, mInputComment;
    private View mViewTakeNoteMask, mViewListMask;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private FragmentContainerHelper mFragmentContainerHelper;
    private TListDialog mTListDialog;
    private TBaseAdapter mTBaseAdapter;
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Lessons of the current course shown in the playlist dialog; cleared and refilled by each
     * getLessons result.
     */
    private List<Lesson> mList = new ArrayList<>();
    private TDialog mTDialogTakeNote, mTDialogLoading, mTDialogComment;
    private Handler mHandler = new Handler();
    private BroadcastReceiver mReceiverReply, mReceiverAskPrice, mReceiverResetPlaylist;
    private IntentFilter mIntentFilter, mIntentFilterAskPrice;
    /**
     * Play-state toggle read by play(): 0 means paused or not started, 1 means playing. nextMusic
     * and previous leave it unchanged, and the focus-gain reload sets it to 1.
     */
    private int IsPlay = 0;
    private int mParentId;
    /**
     * Price for asking a question, taken from the LESSON_DETAIL broadcast. It is shown in the
     * comment dialog, sent as the money parameter and passed to PayActivity as the amount.
     */
    private double mAskPrice;
    /**
     * Formats millisecond positions as minutes and two-digit seconds. onCreate sets it to UTC so
     * that epoch-based formatting is not shifted by the local zone; for example, 75000 ms renders
     * as 1:15.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("m:ss");
    /**
     * Progress loop started once the service connects. It copies the binder's position into the
     * seek bar and both labels, then reposts itself every 1000 ms until onDestroy removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mSeekBar.setProgress(mMyBinder.getPlayPosition());
            mTxtTimePlayed.setText("" + mTimeFormat.format(mMyBinder.getPlayPosition()));
            mTxtTimeTotal.setText("" + mTimeFormat.format(mMyBinder.getDuration()));
            mHandler.postDelayed(mRunnable, 1000);
        }
    };
    /**
     * Binder of the connected MediaService. It is null until onServiceConnected runs, and every
     * playback action in this class goes through it.
     */
    private MediaService.MyBinder mMyBinder;
    /**
     * Holds the result of bindService, so onDestroy unbinds only when a bind was made and never
     * twice.
     */
    private boolean mServiceBound;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMyBinder = (MediaService.MyBinder) service;
            // When the stored URL string is empty, nothing is loaded or started here, and the seek
            // listener and progress loop are not set up either.
            if (!TextUtils.isEmpty(mAudioUrls)) {
                // For example, "a.mp3,b.mp3" splits into two URLs, and the index read below picks
                // which one starts.
                String[] audioUrls = mAudioUrls.split(",");
                List<String> MusicList = new ArrayList<>();//添加url的集合
                for (String audioUrl : audioUrls) {
                    MusicList.add(audioUrl);
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LessonActivity.this);
                // The index is read again at connection time, so the position saved in preferences
                // at that moment is the one used.
                mCurrentIndex = prefs.getInt(CURRENT_INDEX, 0);
                LogUtil.w("mCurrentIndex", mCurrentIndex + " ServiceConnection");
                mMyBinder.setMusicList(MusicList);
                // Playback starts automatically only when the URL at the stored index is
                // non-empty. play() then flips IsPlay from 0 to 1 and shows the pause icon.
                if (audioUrls.length > 0 && !TextUtils.isEmpty(audioUrls[mCurrentIndex])) {
                    LogUtil.w("audioUrls.length>0", "audioUrls.length>0");
                    mMyBinder.initMusicList(mCurrentIndex);
                    // The seek bar maximum is the track duration, in the same units as
                    // getPlayPosition, so a progress value maps directly to a playback position.
                    mSeekBar.setMax(mMyBinder.getDuration());
                    play();
                }
                mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // Only user drags (fromUser true) seek the player. The runnable's own
                        // setProgress calls arrive with false and are ignored, so the loop does
                        // not keep seeking itself.
                        if (b) {
                            LogUtil.w("audioUrls.length>1", "audioUrls10");
                            mMyBinder.seekToPositon(seekBar.getProgress());
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                // Starts the once-per-second refresh, which keeps running until onDestroy removes
                // it.
                mHandler.post(mRunnable);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    };
    /**
     * Active tab of the comment dialog. Tapping txt_comment or txt_ask sets it, and the send
     * button reads it to choose between makeComment and askQuestion.
     */
    private byte mCommentType = TYPE_COMMENT;
    private static final byte TYPE_COMMENT = 1;
    /**
     * Evaluates to 2, which keeps it distinct from TYPE_COMMENT (1).
     */
    private static final byte TYPE_ASK = TYPE_COMMENT + 1;


    /**
     * Tab titles for the indicator, in the same order as the two fragments added to mFragmentList.
     */
    private static final String[] CHANNELS = new String[]{"详情", "评论"};
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);

    private int mCourseId;
    /**
     * Comma-separated audio URLs read from preferences; an empty string means the service
     * connection loads nothing.
     */
    private String mAudioUrls;
    private int mLessonId;
    private int mUserId;
    private int mLecturerId;
    private int mCurrentIndex;
    /**
     * Set by the RESET_PLAYLIST broadcast. No shown code sets it back to false, so once true,
     * every later focus gain with a changed lesson id rebuilds the playlist.
     */
    private boolean mIsRecreateMusicPlayer;
    private BroadcastReceiver receiverMusicPlay;
    private IMusic music;
    /**
     * Stored by initNotificationBar; onDestroy cancels notification id 1 through it.
     */
    public NotificationManager notManager;
    private Notification notification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson2);
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The lesson context comes from preferences written elsewhere; each key falls back to 0 or
        // an empty string when absent.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = prefs.getInt("user_id", 0);
        mCourseId = prefs.getInt("COURSE_ID", 0);
        mLessonId = prefs.getInt("LESSON_ID", 0);
        mAudioUrls = prefs.getString("AUDIO_URLS", "");
        mLecturerId = prefs.getInt("WRITER_ID", 0);

        mCurrentCourseType = getIntent().getIntExtra(CURRENT_COURSE_TYPE, 2);

        // The toolbar and views must be looked up before the receivers, pager and dialogs below
        // use them.
        initActionBar();
        findViews();

        // A reply request carries the parent comment id, so the next comment sent through
        // makeComment becomes a reply. The dialog only opens if a LESSON_DETAIL broadcast has
        // already built it.
        mReceiverReply = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mParentId = intent.getIntExtra("parent_id", 0);
                if (mTDialogComment != null) mTDialogComment.show();
            }
        };
        mIntentFilter = new IntentFilter("com.caldalix.salesandmarket.REPLY_COMMENT");

        mReceiverAskPrice = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each LESSON_DETAIL broadcast rebuilds the comment dialog with the new price.
                // Until the first one arrives, mTDialogComment stays null and every comment entry
                // point does nothing.
                mAskPrice = intent.getDoubleExtra("ask_price", 0);
                mTDialogComment = new TDialog.Builder(getSupportFragmentManager())
                        .setLayoutRes(R.layout.dialog_comment)
                        .setScreenWidthAspect(LessonActivity.this, 1.0f)
                        .setGravity(Gravity.BOTTOM)
                        .setDimAmount(MyNumbers.DIM)
                        .addOnClickListener(R.id.txt_comment, R.id.txt_ask, R.id.btn)
                        .setOnBindViewListener(new OnBindViewListener() {
                            @Override
                            public void bindView(BindViewHolder viewHolder) {
                                viewHolder.setText(R.id.txt_price, "￥" + mAskPrice);
                            }
                        })
                        .setOnViewClickListener(new OnViewClickListener() {
                            @Override
                            public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                                TextView txtComment = viewHolder.getView(R.id.txt_comment);
                                TextView txtAsk = viewHolder.getView(R.id.txt_ask);
                                View indicatorComment = viewHolder.getView(R.id.indicator_comment);
                                View indicatorAsk = viewHolder.getView(R.id.indicator_ask);
                                EditText editText = viewHolder.getView(R.id.editText);
                                CheckBox checkbox = viewHolder.getView(R.id.checkbox);
                                Button btn = viewHolder.getView(R.id.btn);
                                final TextView txtPrice = viewHolder.getView(R.id.txt_price);
                                switch (view.getId()) {
                                    case R.id.txt_comment:
                                        mCommentType = TYPE_COMMENT;
                                        txtComment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.yellow, null));
                                        txtAsk.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_light, null));
                                        indicatorComment.setVisibility(View.VISIBLE);
                                        indicatorAsk.setVisibility(View.INVISIBLE);
                                        editText.setHint(R.string.please_comment);
                                        checkbox.setText(R.string.anonymous_comment);
                                        btn.setText(R.string.make_comment);
                                        // The price label is hidden on the comment tab and shown
                                        // only on the ask tab.
                                        txtPrice.setVisibility(View.INVISIBLE);
                                        break;
                                    case R.id.txt_ask:
                                        mCommentType = TYPE_ASK;
                                        txtComment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_light, null));
                                        txtAsk.setTextColor(ResourcesCompat.getColor(getResources(), R.color.yellow, null));
                                        indicatorComment.setVisibility(View.INVISIBLE);
                                        indicatorAsk.setVisibility(View.VISIBLE);
                                        editText.setHint(R.string.ask_tip);
                                        checkbox.setText(R.string.anonymous_ask);
                                        btn.setText(R.string.ask);
                                        txtPrice.setVisibility(View.VISIBLE);
                                        break;
                                    case R.id.btn:
                                        String content = editText.getText().toString();
                                        // Empty input only shows a toast and keeps the dialog
                                        // open.
                                        if (TextUtils.isEmpty(content)) {
                                            Toast.makeText(LessonActivity.this, R.string.please_enter_content, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (mCommentType == TYPE_COMMENT) {
                                            // A comment keeps the dialog open while it is sent;
                                            // makeComment clears the text and dismisses the dialog
                                            // only on a success result.
                                            makeComment(content, checkbox.isChecked(), editText);
                                        } else if (mCommentType == TYPE_ASK) {
                                            // A question clears and closes the dialog before the
                                            // request is made, so its text is gone even if the
                                            // request then fails.
                                            editText.setText("");
                                            tDialog.dismiss();
                                            askQuestion(content, checkbox.isChecked(), editText);
                                        }
                                        break;
                                }
                            }
                        })
                        .create();
            }
        };
        mIntentFilterAskPrice = new IntentFilter("com.caldalix.salesandmarket.LESSON_DETAIL");

        // Registered for the whole activity lifetime and removed in onDestroy. This differs from
        // the reply and price receivers, which follow onResume and onPause.
        mReceiverResetPlaylist = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resetPlaylist();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverResetPlaylist, new IntentFilter("com.caldalix.salesandmarket.RESET_PLAYLIST"));

        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full width, and a weight of 1.0 for every
        // title gives the two tabs equal space.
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
                        // Tapping a title selects the matching page, and the indicator then
                        // follows through onPageSelected.
                        mViewPager.setCurrentItem(i);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                // MODE_EXACTLY draws the line at this fixed 60 dp width rather than at the title's
                // width.
                indicator.setLineWidth(UIUtil.dip2px(context, 60));
                indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.0f;
            }
        });
        mIndicator.setNavigator(commonNavigator);
        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        // The overshoot curve (tension 2.0) and the 300 ms duration animate the indicator whenever
        // handlePageSelected switches pages.
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);
        // Page order must match the title list. Both fragments must implement
        // ScrollableHelper.ScrollableContainer, because they are cast to it below and again in
        // onPageSelected.
        mFragmentList.clear();
        mFragmentList.add(new LessonDetailFragment2());
        mFragmentList.add(new LessonCommentFragment());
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
        // The scrollable header needs the scrolling view of the visible page. Page 0 is shown
        // first, and onPageSelected updates the container on each page switch.
        mScrollableLayout.getHelper().setCurrentScrollableContainer(((ScrollableHelper.ScrollableContainer) mFragmentList.get(0)));
        // With only two pages, a limit of 1 keeps both fragments alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mFragmentContainerHelper.handlePageSelected(position);
                mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) mFragmentList.get(position));
            }
        });


        MediaServiceIntent = new Intent(this, MediaService.class);

        // Binding waits for WRITE_EXTERNAL_STORAGE. If the permission is missing,
        // onRequestPermissionsResult binds once it is granted under request code 1, or finishes
        // the activity if it is denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {

            mServiceBound = bindService(MediaServiceIntent, mServiceConnection, this.BIND_AUTO_CREATE);//开启service
        }
        // The first notification uses notificationplayer1, the same layout that play() shows while
        // paused.
        initNotificationBar(R.layout.notificationplayer1);
        initReceiver();

        // Fetches the lesson list for the playlist dialog asynchronously; the dialog is built only
        // when the result arrives.
        getLessons();
        setListeners();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The reply and price receivers are active only while the activity is resumed, so their
        // broadcasts are not received while it is paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverReply, mIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverAskPrice, mIntentFilterAskPrice);

        LogUtil.w("onResume", "onResume");

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LessonActivity.this);
            // OLD_LESSON_ID holds the lesson id seen at the previous focus gain. It is overwritten
            // with the current id below, so the reload runs once per change.
            int oldLessonId = prefs.getInt("OLD_LESSON_ID", 0);
            mUserId = prefs.getInt("user_id", 0);
            mCourseId = prefs.getInt("COURSE_ID", 0);
            mLessonId = prefs.getInt("LESSON_ID", 0);
            mAudioUrls = prefs.getString("AUDIO_URLS", "");
            mCurrentIndex = prefs.getInt(CURRENT_INDEX, 0);


            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("OLD_LESSON_ID", mLessonId);
            editor.apply();
            LogUtil.w("mCurrentIndex", mCurrentIndex + " onWindowFocusChanged");
            // The player is rebuilt only when the lesson changed and RESET_PLAYLIST has been
            // received. For example, with OLD_LESSON_ID 5, LESSON_ID 7 and the flag set, the
            // player is rebuilt; a later focus gain with 7 again skips it.
            if (oldLessonId != mLessonId && mIsRecreateMusicPlayer) {
                // Closing the media and building the list run on a new thread, and the binder
                // refresh and view updates are posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mMyBinder.closeMedia();
                        LogUtil.w("Playlist", mAudioUrls);
                        String[] audioUrls = mAudioUrls.split(",");
                        List<String> MusicList = new ArrayList<>();//添加url的集合
                        for (String audioUrl : audioUrls) {
                            MusicList.add(audioUrl);
                        }
                        if (audioUrls.length > 0 && TextUtils.isEmpty(audioUrls[mCurrentIndex])) {
                            mMyBinder.closeMedia();
                        }
                        mMyBinder.setMusicList(MusicList);
                        // Marks the state as playing so the next play() tap pauses, matching the
                        // pause icon set below.
                        IsPlay = 1;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // RefreshMusic reloads the new list at the stored index. The
                                // labels reset to 0:00 until the progress loop overwrites them on
                                // its next tick.
                                mMyBinder.RefreshMusic(mCurrentIndex);
                                if (mSeekBar != null) {
                                    mSeekBar.setMax(mMyBinder.getDuration());
                                }
                                if (mIconPlay != null) {
                                    mIconPlay.setText("{icon-paused}");
                                }
                                mSeekBar.setProgress(0);
                                mTxtTimePlayed.setText("0:00");
                                mTxtTimeTotal.setText("0:00");
                            }
                        });

                        // Switches the notification to the playing layout and reloads the playlist
                        // dialog for the current course.
                        initNotificationBar(R.layout.notificationplayer);
                        getLessons();
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registrations in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverReply);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverAskPrice);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress loop first, so it no longer reads from a binder that is about to
        // close its media.
        mHandler.removeCallbacks(mRunnable);
        if (mMyBinder != null) {
            mMyBinder.closeMedia();
        }
        if (mServiceBound) {
            // The flag is cleared after unbinding so that unbindService is never called twice.
            unbindService(mServiceConnection);
            mServiceBound = false;
        }
        // Pairs with the registerReceiver call in initReceiver, which onCreate runs.
        unregisterReceiver(receiverMusicPlay);
        // Removes the ongoing notification posted under id 1.
        notManager.cancel(1);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverResetPlaylist);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.course_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_take_note_mask:
                // Toggles playback through play() before the note dialog opens; the note-save
                // callback calls play() again to toggle it back.
                play();
                mTDialogTakeNote.show();
                break;
            case R.id.view_list_mask:
                if (mTListDialog != null) {
                    mTListDialog.show();
                }
                break;
            case R.id.input_comment:
            case R.id.constraint_comment:
                // A parent id of 0 marks a top-level comment; the reply receiver sets a non-zero
                // id instead.
                mParentId = 0;//如果父ID不为0，则是回复，不是直接评论
                if (mTDialogComment != null) {
                    mTDialogComment.show();
                }
                break;
            case R.id.icon_play:
                play();
                break;
            case R.id.icon_next:
                nextMusic();
                break;
            case R.id.icon_previous:
                previous();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press moves the task to the background instead of finishing, so the bound
        // service and playback keep running; repeated key events fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Request code 1 matches the storage permission request made in onCreate.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mServiceBound = bindService(MediaServiceIntent, mServiceConnection, this.BIND_AUTO_CREATE);
            } else {
                // Without the permission, the service is never bound and the activity closes.
                Toast.makeText(this, "权限不够获取不到音乐，程序将退出", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up navigation also moves the task to the background, matching the back key
                // handling.
                moveTaskToBack(true);
            }
        });
    }

    private void findViews() {
        mScrollableLayout = findViewById(R.id.scrollable_layout);
        mTxtTimeTotal = findViewById(R.id.txt_time_total);
        mTxtTimePlayed = findViewById(R.id.txt_time_played);
        mSeekBar = findViewById(R.id.seekbar);
        mIconNext = findViewById(R.id.icon_next);
        mIconPrevious = findViewById(R.id.icon_previous);
        mIconPlay = findViewById(R.id.icon_play);
        mViewTakeNoteMask = findViewById(R.id.view_take_note_mask);
        mViewListMask = findViewById(R.id.view_list_mask);
        mIconList = findViewById(R.id.icon_list);
        mIconTakeNote = findViewById(R.id.icon_take_note);
        mIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.view_paper);
        mInputComment = findViewById(R.id.input_comment);
        mConstraintComment = findViewById(R.id.constraint_comment);
        // Loading dialog shown while comment and question requests run, and dismissed in every
        // callback path.
        mTDialogLoading = Utility.createTDialog(getSupportFragmentManager(), false);
        mTDialogTakeNote = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_take_note)
                .setScreenWidthAspect(LessonActivity.this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.btn_save)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(BindViewHolder viewHolder) {
                        // Clears the text each time the note dialog binds, so earlier input does
                        // not reappear.
                        EditText editText = viewHolder.getView(R.id.editText);
                        editText.setText("");
                    }
                })
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        final EditText editText = viewHolder.getView(R.id.editText);
                        String content = editText.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            Toast.makeText(LessonActivity.this, R.string.please_enter_content, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The note is tied to the binder's current play position, sent as a string
                        // together with the user and lesson ids.
                        ApiUtil.takeNote(mUserId + "", mLessonId + "", content, mMyBinder.getPlayPosition() + "", new OnGsonObjListener() {
                            @Override
                            public void onGson(final BaseResult result) {

                                // The result arrives off the UI thread, so the toast and the
                                // playback toggle are posted back to it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LessonActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                        play();
                                    }
                                });
                            }
                        });

                        // The dialog closes right after the request is sent, without waiting for
                        // the result.
                        tDialog.dismiss();
                    }
                })
                .create();
    }

    private void setListeners() {
        mViewListMask.setOnClickListener(this);
        mViewTakeNoteMask.setOnClickListener(this);
        mInputComment.setOnClickListener(this);
        mConstraintComment.setOnClickListener(this);
        mIconPlay.setOnClickListener(this);
        mIconNext.setOnClickListener(this);
        mIconPrevious.setOnClickListener(this);
    }

    /**
     * Registers a context receiver for the three actions that initNotificationBar's PendingIntents
     * broadcast, so the notification buttons drive play(), nextMusic() and previous(). onDestroy
     * unregisters it.
     */
    public void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldalix.salesandmarket.PLAY");
        filter.addAction("com.caldalix.salesandmarket.NEXT");
        filter.addAction("com.caldalix.salesandmarket.PREVIOUS");
        receiverMusicPlay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.w("1", "1");
                switch (intent.getAction()) {
                    case "com.caldalix.salesandmarket.PLAY":
                        LogUtil.w("2", "2");
                        play();
                        break;
                    case "com.caldalix.salesandmarket.NEXT":
                        LogUtil.w("3", "3");
                        nextMusic();
                        break;
                    case "com.caldalix.salesandmarket.PREVIOUS":
                        LogUtil.w("4", "4");
                        previous();
                        break;
                }
            }
        };
        registerReceiver(receiverMusicPlay, filter);
    }

    /**
     * Toggles between playing and paused using IsPlay. It updates the on-screen icon and swaps the
     * notification layout: notificationplayer while playing, notificationplayer1 while paused.
     */
    public void play() {
        if (IsPlay == 0) {
            IsPlay = 1;
            mMyBinder.playMusic();
            mIconPlay.setText("{icon-paused}");
            initNotificationBar(R.layout.notificationplayer);
        } else {
            IsPlay = 0;
            mMyBinder.pauseMusic();
            mIconPlay.setText("{icon-play}");
            initNotificationBar(R.layout.notificationplayer1);
        }
    }

    /**
     * Skipping always shows the pause icon and the playing notification layout, and leaves IsPlay
     * as it was.
     */
    public void nextMusic() {
        mMyBinder.nextMusic();
        mIconPlay.setText("{icon-paused}");
        initNotificationBar(R.layout.notificationplayer);
    }

    /**
     * Mirrors nextMusic: moves the binder back one track and shows the pause icon and the playing
     * layout.
     */
    public void previous() {
        mMyBinder.previousMusic();
        mIconPlay.setText("{icon-paused}");
        initNotificationBar(R.layout.notificationplayer);
    }

    public void initNotificationBar(int notificationplayerId) {// 定义通知栏展现的内容信息
        // Each call builds a fresh Notification and RemoteViews and reposts them under id 1,
        // replacing the previous notification.
        notification = new Notification();
        notification.icon = R.drawable.app_logo;
        contentView = new RemoteViews(getPackageName(), notificationplayerId);
        notification.contentView = contentView;

        //定义播放按钮的监听
        Intent intentPlay = new Intent("com.caldalix.salesandmarket.PLAY");
        // Every button uses request code 0 with a different action, so the PendingIntents stay
        // distinct and each button fires its own broadcast.
        PendingIntent pIntentPlay = PendingIntent.getBroadcast(this, 0, intentPlay, 0);
        contentView.setOnClickPendingIntent(R.id.paly_pause_music, pIntentPlay);

        //定义下一首按钮的监听
        Intent intentNext = new Intent("com.caldalix.salesandmarket.NEXT");
        PendingIntent pIntentNext = PendingIntent.getBroadcast(this, 0, intentNext, 0);
        contentView.setOnClickPendingIntent(R.id.next_music, pIntentNext);

        //定义上一首按钮的监听
        Intent intentLast = new Intent("com.caldalix.salesandmarket.PREVIOUS");
        PendingIntent pIntentLast = PendingIntent.getBroadcast(this, 0, intentLast, 0);
        contentView.setOnClickPendingIntent(R.id.last_music, pIntentLast);

        //定义取消按钮
        Intent intentCancel = new Intent("com.minminaya.mediaservice.cancel");
        PendingIntent pIntentCancel = PendingIntent.getBroadcast(this, 0, intentCancel, 0);
        contentView.setOnClickPendingIntent(R.id.close, pIntentCancel);

        // The ongoing flag keeps the notification from being swiped away; onDestroy removes it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notManager.notify(1, notification);
    }

    private void getLessons() {
        // Fetches the course's lessons for the user and replaces mList with the mapped result. It
        // then rebuilds the adapter and the bottom list dialog on the UI thread; until the first
        // result arrives, mTListDialog is null and a tap on the list does nothing.
        Utility.getLessons(mCourseId, mUserId, new OnGetLessonsListener() {
            @Override
            public void onGetLessons(LessonModel lessonModel) {
                mList.clear();
                mList.addAll(DataMapper.lessons(lessonModel.list, ""));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTBaseAdapter = new TBaseAdapter<Lesson>(R.layout.item_lesson_play_list, mList) {
                            @Override
                            protected void onBind(BindViewHolder viewHolder, int position, final Lesson lesson) {
                                viewHolder.setText(R.id.txt_title, lesson.getTitle());
                            }
                        };
                        mTListDialog = new TListDialog.Builder(getSupportFragmentManager())
                                .setScreenHeightAspect(LessonActivity.this, 0.4f)
                                .setScreenWidthAspect(LessonActivity.this, 1.0f)
                                .setGravity(Gravity.BOTTOM)
                                .setDimAmount(MyNumbers.DIM)
                                .setAdapter(mTBaseAdapter)
                                .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<Lesson>() {
                                    @Override
                                    public void onItemClick(BindViewHolder viewHolder, int position, Lesson lesson, TDialog tDialog) {
                                        // Choosing a lesson only closes the dialog and does not
                                        // change the playing track.
                                        tDialog.dismiss();
                                    }
                                })
                                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {

                                    }
                                })
                                .create();
                    }
                });
            }
        });
    }


    /**
     * Builds a GET URL by appending each parameter while putting the same pair into an
     * insertion-ordered map. The MD5 of that map becomes the sign parameter, so the names, values
     * and order in both must stay identical.
     */
    private void makeComment(String content, boolean isAnonymous, final EditText editText) {
        mTDialogLoading.show();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The user id is read again from preferences here, not taken from mUserId.
        final int userId = prefs.getInt("user_id", 0);
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/product/addComment", "userId", userId + "");
        hashMap.put("userId", userId + "");
        url = StringUtil.addURLParam(url, "content", content);
        hashMap.put("content", content);
        url = StringUtil.addURLParam(url, "isAnonymity", isAnonymous ? "1" : "0");
        hashMap.put("isAnonymity", isAnonymous ? "1" : "0");
        url = StringUtil.addURLParam(url, "contentId", mLessonId + "");
        hashMap.put("contentId", mLessonId + "");
        // commentType is fixed at 2 for lesson comments, and contentId carries the current lesson
        // id.
        url = StringUtil.addURLParam(url, "commentType", "2");
        hashMap.put("commentType", "2");
        url = StringUtil.addURLParam(url, "parentId", mParentId + "");
        hashMap.put("parentId", mParentId + "");
        // The sign is computed after every other pair is in the map and is appended to the URL
        // last; it is not added to the map itself.
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(hashMap));
        LogUtil.w("MAKE_COMMENT", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only hides the loading dialog and shows no message.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialogLoading.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body that is not JSON is treated as a failure and only gets a generic toast.
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    final BaseResult result = new Gson().fromJson(responseText, BaseResult.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialogLoading.dismiss();
                            Toast.makeText(LessonActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            // Only a success result clears the input and dismisses the comment
                            // dialog; otherwise the text stays for another try.
                            if (result.result == ResponseResult.SUCCESS) {
                                editText.setText("");
                                mTDialogComment.dismiss();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialogLoading.dismiss();
                            Toast.makeText(LessonActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses the same signed-URL scheme as makeComment. It sends type 1, the course id as classId,
     * the lecturer id as teacherId and the ask price as money.
     */
    private void askQuestion(String content, boolean isAnonymous, final EditText editText) {
        mTDialogLoading.show();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final int userId = prefs.getInt("user_id", 0);
        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/question/addQuestions", "content", content);
        hashMap.put("content", content);
        url = StringUtil.addURLParam(url, "type", "1");
        hashMap.put("type", "1");
        url = StringUtil.addURLParam(url, "userId", userId + "");
        hashMap.put("userId", userId + "");
        url = StringUtil.addURLParam(url, "classId", mCourseId + "");
        hashMap.put("classId", mCourseId + "");
        url = StringUtil.addURLParam(url, "teacherId", mLecturerId + "");
        hashMap.put("teacherId", mLecturerId + "");
        url = StringUtil.addURLParam(url, "isAnonymity", isAnonymous ? "1" : "0");
        hashMap.put("isAnonymity", isAnonymous ? "1" : "0");
        // The price is turned into text by Java's double-to-string conversion, so 9.9 becomes
        // "9.9" and 10 becomes "10.0", and the same text is signed.
        url = StringUtil.addURLParam(url, "money", mAskPrice + "");
        hashMap.put("money", mAskPrice + "");
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(hashMap));
        LogUtil.w("askQuestion", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialogLoading.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                LogUtil.w("askQuestion result", responseText);
                if (Utility.isJson(responseText)) {
                    final AskResult result = new Gson().fromJson(responseText, AskResult.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialogLoading.dismiss();
                            if (result.result == ResponseResult.SUCCESS) {
                                // A payLogId of "0" leads to a toast with the server message. Any
                                // other value opens PayActivity with the ask entry, the amount,
                                // the lecturer id and the parsed payment log id.
                                if ("0".equals(result.data.payLogId)) {
                                    Toast.makeText(LessonActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(LessonActivity.this, PayActivity.class);
                                    intent.putExtra("entry", PayActivity.ENTRY_ASK_5);
                                    intent.putExtra("amount", mAskPrice);
                                    int payLogId = 0;
                                    try {
                                        // An unparsable id leaves payLogId at 0, and the payment
                                        // screen still opens.
                                        payLogId = Integer.parseInt(result.data.payLogId);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("pay_log_id", payLogId);
                                    intent.putExtra("teacher_id", mLecturerId);
                                    startActivity(intent);
                                }
                            } else {
                                Toast.makeText(LessonActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialogLoading.dismiss();
                            Toast.makeText(LessonActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Only sets the flag; the actual reload waits until onWindowFocusChanged sees a different
     * lesson id.
     */
    private void resetPlaylist() {
        mIsRecreateMusicPlayer = true;
    }


}
