/*
 * Shows one writer's profile screen and keeps it in step with the server and with audio playback.
 * onCreate reads the writer id and the signed-in user id, builds the views, a three-tab pager with
 * a sliding indicator and the donor avatar list, then calls refresh(). refresh() fetches the
 * profile over HTTP and posts the header, follow state and donor avatars to the main thread.
 * followWriter() and unfollowWriter() flip mHasFollowed only after the server reports success. A
 * local broadcast receiver plays answer audio through one shared MediaPlayer, which is prepared on
 * worker threads under mPlayerLock and released the same way in onDestroy, and it logs successful
 * shares; the share sheet sends a webpage message through the WeChat SDK.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.RewardRecordAdapter;
import com.caldalix.salesandmarket.data.adapter.ShareAdapter;
import com.caldalix.salesandmarket.data.bean.RewardRecord;
import com.caldalix.salesandmarket.data.bean.Share;
import com.caldalix.salesandmarket.data.net.model.AvatarUrlModel;
import com.caldalix.salesandmarket.data.net.model.WriterDetailModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.WriterDetailResult;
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
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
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

import okhttp3.Call;
import okhttp3.Response;

/**
 * Click handling for the follow, donate, donor strip and ask views goes through onClick below,
 * which picks its action by view id; setListeners attaches these four views to it.
 */
public class WriterDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the id of the writer to show; onCreate reads it with a default of 0
     * when the extra is missing.
     */
    public static final String WRITER_ID = "writer_id";
    private static final String TAG = "WriterDetail";
    /**
     * Tab titles for the indicator. Their order must match the fragments added to mFragmentList in
     * onCreate, because a title's index is the page it switches to.
     */
    private static final String[] CHANNELS = new String[]{"课程", "资料", "问答"};

    /**
     * Id of the writer on screen. It feeds the profile request, the follow and unfollow requests,
     * the share link and the extras passed to the donate, record and ask screens.
     */
    private int mId;
    /**
     * Signed-in user's id from default SharedPreferences key "user_id", or 0 when absent; compared
     * with mId to hide follow and donate and to block asking oneself.
     */
    private int mUserId;
    /**
     * Writer synopsis filled in by refresh() and used as the share message description; null until
     * the profile response has arrived.
     */
    private String mSynopsis;
    /**
     * Money value taken from the profile response in refresh(); stays 0.0 until then.
     */
    private double mMoney;

    private ShareAdapter mShareAdapter;

    /**
     * Bottom share sheet built in findViews(); the share menu item shows it and choosing an option
     * or cancel dismisses it.
     */
    private TDialog mTDialogShare;
    /**
     * Dialog shown while audio starts. startAnimating() shows it and schedules
     * mStopPlayingDialogRunnable, and onPause dismisses it early.
     */
    private TDialog mPlayingDialog;
    private TDialog mTDialogLoading;
    private TDialog mTDialogAsk;

    /**
     * Collapsing header layout. Its helper must be told which tab fragment is the current scroll
     * container so the header follows that tab's list.
     */
    private ScrollableLayout mScrollableLayout;

    /**
     * Avatar decoded at 100x100 by refresh() for use as the share thumbnail; while null,
     * shareToWechat falls back to the app logo.
     */
    private Bitmap mWriterAvatar;
    private CircleImageView mImgAvatar;
    private TextView mTxtName;
    private Button mBtnFollow;
    private Button mBtnDonate;
    private TextView mTxtFollow;
    private TextView mTxtFollowers;
    private TextView mTxtCount;
    private MagicIndicator mIndicator;
    private NoSlidingViewPaper mViewPager;
    private RecyclerView mRecyclerDonators;
    private View mViewDonators;
    private ConstraintLayout mConstraintAskOuter;
    private Button mBtnAsk;

    /**
     * Current follow state. refresh() sets it from the profile and the follow and unfollow
     * responses update it; onClick reads it to choose which request to send.
     */
    private boolean mHasFollowed;

    /**
     * Created lazily by the play receiver on first use and shared by all answers; onDestroy stops
     * and releases it on a worker thread.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Returns the money value loaded by refresh(), or 0.0 before the profile response arrives.
     */
    public double getMoney() {
        return mMoney;
    }

    /**
     * 打赏记录的 adapter
     */
    private RewardRecordAdapter mDonateAdapter;


    /**
     * Shared Glide options that show the default avatar until the writer's image loads.
     */
    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.avatar_default);

    /**
     * Drives the indicator's selection animation; the page change listener calls
     * handlePageSelected with each new page.
     */
    private FragmentContainerHelper mFragmentContainerHelper;
    /**
     * Fixed-size list backed by CHANNELS; the navigator adapter reads its size and titles.
     */
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);
    /**
     * Tab fragments in page order, filled once in onCreate; the pager adapter returns these same
     * instances rather than creating new ones.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPagerAdapter;
    /**
     * Backing list of mDonateAdapter; refresh() appends the mapped donor avatars and then notifies
     * the adapter.
     */
    private List<RewardRecord> mDonateList = new ArrayList<>();
    private List<Share> mShareList = new ArrayList<>();

    /**
     * mReceiverPlay handles both the play-answer and share-success local broadcasts; it is
     * registered at the end of onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver, mReceiverPlay;
    private IntentFilter mIntentFilter;

    /**
     * URL of the source last loaded successfully. The loader thread writes it and the main thread
     * reads it, hence volatile. It is set only after start() succeeds, so a failed load leaves the
     * previous value in place.
     */
    private volatile String mAnswerUrl;
    /**
     * Serialises the loader thread's reset/prepare/start against onDestroy's stop/release, so the
     * player is not released in the middle of a prepare.
     */
    private final Object mPlayerLock = new Object();
    /**
     * Reacts to audio focus changes for the shared player. Each branch catches
     * IllegalStateException because the player may be in a state where the call is not allowed,
     * for example while a new source is still being prepared.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {


        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Restores full volume, undoing the 0.2 duck below, and resumes playback,
                // including after a pause caused by a focus loss.
                case AudioManager.AUDIOFOCUS_GAIN:
                    try {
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

                // A transient loss is handled the same way as a full loss, by pausing; a later
                // GAIN resumes the player.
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
                    // Lower the volume, keep playing
                    try {
                        if (mediaPlayer.isPlaying()) {
                            // Ducks to 20% on both channels instead of pausing; the GAIN branch
                            // sets the volume back to 1.0.
                            mediaPlayer.setVolume(0.2f, 0.2f);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * 打赏列表点击监听
     */
    public interface OnDonateListItemClickListener {
        /**
         * Called by RewardRecordAdapter when a donor entry is tapped; the implementation in
         * onCreate opens the reward record screen for mId.
         */
        void onDonateListItemClick();
    }

    /**
     * Setup order matters: findViews() must run before any view field or mPlayingDialog is used,
     * the pager and indicator are wired before refresh() starts loading, and the broadcast
     * receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writer_detail2);

        // Missing extra yields 0, which then goes to the server as userId=0.
        mId = getIntent().getIntExtra(WRITER_ID, 0);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = sharedPreferences.getInt("user_id", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();
        if (mUserId == mId) {
            // 自己看自己不需要 关注 / 打赏
            mBtnFollow.setVisibility(View.GONE);
            mBtnDonate.setVisibility(View.GONE);
        }

        // 创建 CommonNavigator
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the full width; with getTitleWeight returning 1.0
        // for each, the three titles get a third each.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.0f;
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int i) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mTitleDataList.get(i));
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(MyColors.INDICATOR_HIGHLIGHT);
                // Tapping a title only moves the pager; the page change listener then updates the
                // indicator, the scroll container and the ask bar.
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
                // MODE_EXACTLY draws the underline at the fixed 60dp width set below, whatever the
                // title's text width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                indicator.setLineWidth(UIUtil.dip2px(context, 60));
                indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                return indicator;
            }
        });
        mIndicator.setNavigator(commonNavigator);
        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        // Overshoot tension 2.0 over 300 ms gives the indicator a slight bounce when it moves to a
        // new tab.
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

        // 生成 Fragment List
        mFragmentList.clear();
        // Order matches CHANNELS; the last fragment is the asks tab, the only one on which the ask
        // bar is shown.
        mFragmentList.add(new WriterDetailCoursesFragment());
        mFragmentList.add(new WriterDetailInfoFragment2());
        mFragmentList.add(new WriterDetailAsksFragment());
        // FragmentPagerAdapter keeps fragments it has added in the fragment manager, so getItem is
        // normally asked for each position only once.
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
        // Every fragment in the list must implement ScrollableHelper.ScrollableContainer or this
        // cast throws; page 0 is registered first because the pager opens on it.
        mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) mFragmentList.get(0));
        // With three pages, a limit of 2 keeps every fragment attached, so the registered scroll
        // container is never a destroyed view.
        mViewPager.setOffscreenPageLimit(2); // 3 个 fragment 全保留
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mFragmentContainerHelper.handlePageSelected(position);
                mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) mFragmentList.get(position));
                // Shows the ask bar only on the last tab; with three fragments that is position 2,
                // and positions 0 and 1 hide it.
                mConstraintAskOuter.setVisibility(position == (mFragmentList.size() - 1) ? View.VISIBLE : View.GONE);
            }
        });

        mDonateAdapter = new RewardRecordAdapter(mDonateList);
        // Donor item taps open the same reward record screen as tapping the donor strip in
        // onClick.
        mDonateAdapter.setOnDonateListItemClickListener(new OnDonateListItemClickListener() {
            @Override
            public void onDonateListItemClick() {
                Intent intent = new Intent(WriterDetailActivity.this, RewardRecordRewardMeActivity.class);
                intent.putExtra("WRITER_ID", mId);
                startActivity(intent);
            }
        });

        // Horizontal, non-reversed row of donor avatars.
        mRecyclerDonators.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mRecyclerDonators.setAdapter(mDonateAdapter);

        // Starts the asynchronous profile load; the views fill in later when the response is
        // posted to the main thread.
        refresh();
        setListeners();
        mReceiverPlay = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter registered below admits only these two actions, so exactly one case
                // runs for each delivered broadcast.
                switch (intent.getAction()) {
                    case "com.caldalix.salesandmarket.PLAY_ANSWER":
                        final String answerUrl = intent.getStringExtra("answer_url");
                        if (TextUtils.isEmpty(answerUrl)) {
                            Toast.makeText(WriterDetailActivity.this, "获取音频资源失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A repeated broadcast for the source that is already playing acts as a
                        // pause toggle. For example, with A playing, A pauses it, while B falls
                        // through and loads B.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            if (answerUrl.equals(mAnswerUrl)) {    //判断是不是同一个播放源
                                mediaPlayer.pause();
                                break;
                            }
                        }
                        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        // Requests lasting focus on the music stream with focusChangeListener; if
                        // focus is not granted, nothing is started.
                        int result = am.requestAudioFocus(focusChangeListener,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            Toast.makeText(WriterDetailActivity.this, "获取音频焦点失败", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                        }
                        // 同一个音频源则直接继续播放，不重置
                        if (answerUrl.equals(mAnswerUrl)) {
                            startAnimating();
                            mediaPlayer.start();
                            break;
                        }
                        // The thread works on a local reference to the current player instance.
                        final MediaPlayer player = mediaPlayer;
                        // The playing dialog is shown before the source has been prepared, so it
                        // also covers the loading time.
                        startAnimating();
                        // prepare() blocks while it reads the remote source, so the load runs off
                        // the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    synchronized (mPlayerLock) {
                                        // Checked under the lock so that a load starting after
                                        // onDestroy does nothing, and one already running finishes
                                        // before onDestroy's stop/release can take the lock.
                                        if (isDestroyed()) {
                                            return;
                                        }
                                        // reset() returns the player to the idle state so a new
                                        // data source can be set even though another one was
                                        // loaded.
                                        player.reset();
                                        player.setDataSource(answerUrl);
                                        player.prepare();
                                        player.start();
                                        // Recorded only after start() succeeds, so the
                                        // pause-toggle and resume checks compare against a source
                                        // that actually played.
                                        mAnswerUrl = answerUrl;
                                    }
                                } catch (IOException e) {
                                    // An IOException from setDataSource or prepare is reported
                                    // with a toast posted to the main thread; mAnswerUrl keeps its
                                    // old value, so the same URL is loaded again next time.
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(WriterDetailActivity.this, "加载音频资源失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                        break;
                    case "com.caldalix.salesandmarket.SHARE_SUCCESS":
                        // Reads the user id again from preferences rather than using mUserId; both
                        // come from the same "user_id" key.
                        int userId = PreferenceManager.getDefaultSharedPreferences(WriterDetailActivity.this).getInt("user_id", 0);
                        // Logs the share with the server using the displayed writer name; the
                        // callback ignores the result.
                        ApiUtil.addShareLog(String.valueOf(userId), mTxtName.getText().toString(), new OnGsonObjListener() {
                            @Override
                            public void onGson(BaseResult result) {
                                // do nothing
                            }
                        });
                        break;
                }
            }
        };
        IntentFilter intentFilterPlay = new IntentFilter();
        intentFilterPlay.addAction("com.caldalix.salesandmarket.PLAY_ANSWER");
        intentFilterPlay.addAction("com.caldalix.salesandmarket.SHARE_SUCCESS");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach the
        // receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverPlay, intentFilterPlay);
    }

    /**
     * Each call posts one delayed dismissal of mPlayingDialog after PLAYING_ANIMATION_DURATION;
     * onPause removes any that are still pending.
     */
    private void startAnimating() {
        mPlayingDialog.show();
        mHandler.postDelayed(mStopPlayingDialogRunnable, MyNumbers.PLAYING_ANIMATION_DURATION);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.course_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The share item opens the bottom sheet built in findViews(); the null check covers a
        // selection that arrives before the sheet exists.
        if (id == R.id.share) {
            if (mTDialogShare != null) {
                mTDialogShare.show();
            }
        }

        // Selection still goes to the superclass, which handles the toolbar's other items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the writer's page to WeChat: type 1 targets a chat session and any other value the
     * timeline. Title and description come from the displayed name and mSynopsis, and the
     * thumbnail is the loaded avatar or the app logo.
     */
    private void shareToWechat(int type) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        WXWebpageObject webpage = new WXWebpageObject();
        // The link embeds the writer id from mId.
        webpage.webpageUrl = "http://share.example/home/teacherDetail?userId=" + mId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mTxtName.getText().toString();
        msg.description = mSynopsis;

        Bitmap thumb;
        if (mWriterAvatar != null) {
            thumb = mWriterAvatar;
        } else {
            thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo_share);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 设置缩略图
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Fixed transaction label that travels with the request to the SDK.
        req.transaction = "writerdetail2webpage";
        req.message = msg;
        if (type == 1) {
            LogUtil.w("scene", "设置发送给朋友");
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any scheduled dismissal, then dismisses now; getFragmentManager() is non-null
        // only while the dialog fragment is attached, so a dialog that is not showing is left
        // alone.
        mHandler.removeCallbacks(mStopPlayingDialogRunnable);
        if (mPlayingDialog.getFragmentManager() != null) {
            mPlayingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop and release run on a worker thread under mPlayerLock, so they wait for any prepare
        // in progress without blocking the main thread. stop() can throw when the player was never
        // prepared, and the catch lets release() still run.
        if (null != mediaPlayer) {
            final MediaPlayer player = mediaPlayer;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mPlayerLock) {
                        try {
                            player.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        player.release();
                    }
                }
            }).start();
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
        // Matches the registration at the end of onCreate, so no further broadcasts reach this
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverPlay);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_follow:
                // Sends the request that matches the current state; mHasFollowed and the button
                // style change only when the server reports success.
                if (mHasFollowed) {
                    unfollowWriter();
                } else {
                    followWriter();
                }
                break;
            case R.id.btn_donate:
                Intent intent = new Intent(this, DonateActivity.class);
                // The donate screen receives the writer id under "donatee_id".
                intent.putExtra("donatee_id", mId);
                startActivity(intent);
                break;
            case R.id.viewDonators:
                Intent intent1 = new Intent(this, RewardRecordRewardMeActivity.class);
                intent1.putExtra("WRITER_ID", mId);
                startActivity(intent1);
                break;
            case R.id.btn_ask:
                // The ask button is not hidden for one's own profile, so asking oneself is blocked
                // here with a toast.
                if (mId == mUserId) {
                    Toast.makeText(WriterDetailActivity.this, "不能向自己提问", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent i2 = new Intent(this, AskActivity.class);
                i2.putExtra("teacher_id", mId);
                startActivity(i2);
                break;
            default:
                break;
        }
    }

    /**
     * Binds every view field and also builds the share list, its adapter, the share sheet and
     * mPlayingDialog, so it must run before startAnimating() or onPause can use those dialogs.
     */
    private void findViews() {
        mScrollableLayout = findViewById(R.id.scrollable_layout);

        mImgAvatar = findViewById(R.id.img_avatar);
        mTxtName = findViewById(R.id.txt_name);
        mBtnFollow = findViewById(R.id.btn_follow);
        mBtnDonate = findViewById(R.id.btn_donate);
        mTxtFollow = findViewById(R.id.txt_follow);
        mTxtFollowers = findViewById(R.id.txt_followers);
        mTxtCount = findViewById(R.id.txt_count);
        mIndicator = findViewById(R.id.magic_indicator);
        mViewPager = findViewById(R.id.vp_main_container);
        mRecyclerDonators = findViewById(R.id.recycler_donators);
        mViewDonators = findViewById(R.id.viewDonators);
        mConstraintAskOuter = findViewById(R.id.constraint_ask_outer);
        mBtnAsk = findViewById(R.id.btn_ask);

        // These two labels are also the keys of the switch in the click handler below; changing
        // one text means changing both.
        mShareList.add(new Share(R.drawable.share_wechat, "微信"));
        mShareList.add(new Share(R.drawable.share_wechat_timeline, "微信朋友圈"));
        mShareAdapter = new ShareAdapter(mShareList);
        mShareAdapter.setOnClickListener(new ShareAdapter.OnClickListener() {
            @Override
            public void onClick(Share share) {
                if (mTDialogShare != null) {
                    mTDialogShare.dismiss();
                }
                // Picks the target by the tapped item's label: the first label goes to a chat
                // session (type 1) and the second to the timeline (type 2).
                switch (share.text) {
                    case "微信":
                        shareToWechat(1);
                        break;
                    case "微信朋友圈":
                        shareToWechat(2);
                        break;
                    default:
                        break;
                }
            }
        });
        // Full-width bottom sheet dimmed by MyNumbers.DIM; registering txt_cancel with
        // addOnClickListener is what routes its taps to onViewClick below.
        mTDialogShare = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_share)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.txt_cancel)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(BindViewHolder viewHolder) {
                        RecyclerView recyclerView = viewHolder.getView(R.id.recycler);

                        // Two columns lay the two share options out in one row.
                        GridLayoutManager layoutManager = new GridLayoutManager(WriterDetailActivity.this, 2);
                        recyclerView.setLayoutManager(layoutManager);

                        recyclerView.setAdapter(mShareAdapter);
                    }
                })
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        switch (view.getId()) {
                            case R.id.txt_cancel:
                                tDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                }).create();

        // Built by Utility with the support fragment manager; shown by startAnimating() and
        // dismissed by mStopPlayingDialogRunnable or onPause.
        mPlayingDialog = Utility.createPlayingDialog(getSupportFragmentManager());
    }

    /**
     * Attaches the activity as click handler for the four views onClick switches on; it runs after
     * findViews() has bound them.
     */
    private void setListeners() {
        mBtnFollow.setOnClickListener(this);
        mBtnDonate.setOnClickListener(this);
        mViewDonators.setOnClickListener(this);
        mBtnAsk.setOnClickListener(this);
    }


    /**
     * Requests the profile with userId set to the writer (mId) and myUserId set to the signed-in
     * user, then posts the results to the views on the main thread. Network failures, non-JSON
     * bodies and non-success results only log or do nothing.
     */
    private void refresh() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = sharedPreferences.getInt("user_id", 0);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/teacher/selTeaContent", "userId", "" + mId);
        // The LinkedHashMap keeps insertion order, so the map handed to the signer lists the
        // parameters in the same order they were appended to the URL.
        params.put("userId", "" + mId);

        url = StringUtil.addURLParam(url, "myUserId", "" + userId);
        params.put("myUserId", "" + userId);

        String sign = EncryptUtil.Md5Data(params);
        // The signature is appended last and is not itself part of the map being signed.
        url = StringUtil.addURLParam(url, "sign", sign);
        LogUtil.w("WRITER_DETAIL", url);

        HttpUtil.sendOkHttpRequest(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Runs on OkHttp's callback thread; string() reads the entire body, and it can be
                // read only once.
                final String responseText = response.body().string();

                if (Utility.isJson(responseText)) {
                    final WriterDetailResult result = new Gson().fromJson(responseText, WriterDetailResult.class);
                    if (result.result == ResponseResult.SUCCESS) {
                        WriterDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WriterDetailModel writerDetailModel = result.data;
                                if (writerDetailModel != null) {
                                    // Glide will not start a load for a destroyed activity, so the
                                    // avatar loads are skipped in that case, while the text fields
                                    // below are still set.
                                    if (!isDestroyed()) {
                                        // 头像
                                        Glide.with(WriterDetailActivity.this)
                                                .load("" + writerDetailModel.teacherUrl)
                                                .apply(mRequestOptions)
                                                .into(mImgAvatar);

                                        // A separate 100x100 bitmap load for the share thumbnail;
                                        // it completes asynchronously, so a share made before it
                                        // arrives uses the app logo.
                                        RequestOptions requestOptions = new RequestOptions().override(100, 100);
                                        Glide.with(WriterDetailActivity.this)
                                                .asBitmap()
                                                .load("" + writerDetailModel.teacherUrl)
                                                .apply(requestOptions).into(new SimpleTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                mWriterAvatar = resource;
                                            }
                                        });
                                    }

                                    // Stored for getMoney().
                                    mMoney = writerDetailModel.money;

                                    // 名字
                                    mTxtName.setText(writerDetailModel.nickName);
                                    // 关注人数
                                    mTxtFollow.setText("关注 " + writerDetailModel.followNum);
                                    // 粉丝数
                                    mTxtFollowers.setText("粉丝 " + writerDetailModel.fansNum);
                                    // 打赏人数
                                    mTxtCount.setText("已拥有" + writerDetailModel.rewardNum + "位打赏人");

                                    // 关注状态
                                    if (mHasFollowed = writerDetailModel.Isfoolow > 0) {
                                        // 已经关注
                                        mBtnFollow.setText("已关注");
                                        // The enclosing condition assigns mHasFollowed from
                                        // Isfoolow > 0 and tests it in one step. For example, 1
                                        // gives true and the grey followed style, while 0 gives
                                        // false and the orange follow style.
                                        mBtnFollow.setTextColor(ContextCompat.getColor(WriterDetailActivity.this, R.color.grey_less_darker));
                                        mBtnFollow.setBackgroundResource(R.drawable.bg_white_background_grey_border);
                                    } else {
                                        mBtnFollow.setText("关注");
                                        mBtnFollow.setTextColor(ContextCompat.getColor(WriterDetailActivity.this, R.color.orange));
                                        mBtnFollow.setBackgroundResource(R.drawable.bg_white_background_orange_border);
                                    }

                                    // 打赏人 users
                                    List<AvatarUrlModel> avatarUrlModels = writerDetailModel.userurl;
                                    // A null list leaves the donor row unchanged; otherwise
                                    // DataMapper converts the avatars to RewardRecord items, which
                                    // are appended to mDonateList.
                                    if (avatarUrlModels != null) {
                                        mDonateList.addAll(DataMapper.donateAvatars(avatarUrlModels));
                                        WriterDetailActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDonateAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }

                                    // Stored for use as the share description.
                                    mSynopsis = writerDetailModel.synopsis;
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends addCollect with userId, dataId=mId and the fixed dataType and favoriteType values,
     * signed the same way as refresh(). On success it toasts, sets mHasFollowed and applies the
     * grey followed style; otherwise it toasts the server message.
     */
    private void followWriter() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = sharedPreferences.getInt("user_id", 0);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/account/addCollect", "userId", "" + userId);
        params.put("userId", "" + userId);
        url = StringUtil.addURLParam(url, "dataId", "" + mId);
        params.put("dataId", "" + mId);

        url = StringUtil.addURLParam(url, "dataType", "5");
        params.put("dataType", "5");
        url = StringUtil.addURLParam(url, "favoriteType", "2");
        params.put("favoriteType", "2");

        String sign = EncryptUtil.Md5Data(params);
        url = StringUtil.addURLParam(url, "sign", sign);

        LogUtil.w("ADD_TO_FAVORITE", url);

        HttpUtil.sendOkHttpRequest(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    // The result is parsed on the callback thread, and the UI changes are posted
                    // to the main thread.
                    final BaseResult result = new Gson().fromJson(responseText, BaseResult.class);
                    WriterDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.result == ResponseResult.SUCCESS) {
                                Toast.makeText(WriterDetailActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                                mHasFollowed = true;
                                mBtnFollow.setText("已关注");
                                mBtnFollow.setTextColor(ContextCompat.getColor(WriterDetailActivity.this, R.color.grey_less_darker));
                                mBtnFollow.setBackgroundResource(R.drawable.bg_white_background_grey_border);
                            } else {
                                Toast.makeText(WriterDetailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Mirror of followWriter() against cancelCollect with the same parameters. The server message
     * is always toasted, and the state and orange style are reset only on success.
     */
    private void unfollowWriter() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = sharedPreferences.getInt("user_id", 0);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/account/cancelCollect", "userId", "" + userId);
        params.put("userId", "" + userId);
        url = StringUtil.addURLParam(url, "dataId", "" + mId);
        params.put("dataId", "" + mId);

        url = StringUtil.addURLParam(url, "dataType", "5");
        params.put("dataType", "5");
        url = StringUtil.addURLParam(url, "favoriteType", "2");
        params.put("favoriteType", "2");

        String sign = EncryptUtil.Md5Data(params);
        url = StringUtil.addURLParam(url, "sign", sign);

        LogUtil.w("REMOVE_FROM_FAVORITE", url);

        HttpUtil.sendOkHttpRequest(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    final BaseResult result = new Gson().fromJson(responseText, BaseResult.class);
                    WriterDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WriterDetailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            if (result.result == ResponseResult.SUCCESS) {
                                mHasFollowed = false;
                                mBtnFollow.setText("关注");
                                mBtnFollow.setTextColor(ContextCompat.getColor(WriterDetailActivity.this, R.color.orange));
                                mBtnFollow.setBackgroundResource(R.drawable.bg_white_background_orange_border);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Created during construction on the main thread, so posted runnables such as the dialog
     * dismissal run on the main looper.
     */
    private Handler mHandler = new Handler();
    private Runnable mStopPlayingDialogRunnable = new Runnable() {
        @Override
        public void run() {
            // Dismisses only when the dialog fragment is attached, so a delayed run after the
            // dialog has already closed does nothing.
            if (mPlayingDialog.getFragmentManager() != null) {
                mPlayingDialog.dismiss();
            }
        }
    };
}
