/*
 * Shows one course's detail screen. onCreate reads the course id and flags from the launching
 * intent and builds three tab fragments in a ViewPager tied to a MagicIndicator. It also registers
 * a local broadcast receiver, starts and binds DownloadService, prepares the share dialog and
 * initialises the live player SDK. refresh asks the server for the course through
 * ApiUtil.courseDetails, fills the header views on the UI thread, and keeps the price, type and
 * pay values that subscribe later passes to the order screen; it also writes course info to the
 * default SharedPreferences. onDestroy undoes the receiver, player observer and service binding
 * that onCreate set up.
 */
package com.caldalix.salesandmarket.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.neliveplayer.sdk.DynamicLoadingConfig;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.SDKConfig;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.ShareAdapter;
import com.caldalix.salesandmarket.data.bean.Lesson;
import com.caldalix.salesandmarket.data.bean.Share;
import com.caldalix.salesandmarket.data.net.model.BuySendModel;
import com.caldalix.salesandmarket.data.net.model.CourseDetailModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.CourseDetailResult;
import com.caldalix.salesandmarket.streaming.receiver.NELivePlayerObserver;
import com.caldalix.salesandmarket.streaming.receiver.Observer;
import com.caldalix.salesandmarket.streaming.util.HttpPostUtils;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.ui.common.view.NoSlidingViewPaper;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyColors;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.PayType;
import com.caldalix.salesandmarket.util.constant.ProductType;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.download.DownloadService;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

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
 * 课程详情
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Returns null until onServiceConnected has run, because binding finishes asynchronously after
     * bindService in onCreate, so callers must handle a null binder.
     */
    public DownloadService.DownloadBinder getDownloadBinder() {
        return mDownloadBinder;
    }

    /**
     * Receives the binder from DownloadService once the bind made in onCreate completes and stores
     * it for getDownloadBinder.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private DownloadService.DownloadBinder mDownloadBinder;

    private static final String TAG = "CourseDetail";
    private String mProductName;
    /**
     * Score price taken from model.jifen in refresh and sent to the order screen as PRODUCT_SCORE.
     */
    private int mProductScore;
    /**
     * Created and registered in onCreate and unregistered first thing in onDestroy, so it only
     * receives broadcasts while this activity exists.
     */
    private BroadcastReceiver mReceiverOnSubscribed;
    /**
     * Image address passed in by the launching intent; it is only forwarded to the lessons
     * fragment, while the header image comes from the server's picUrl instead.
     */
    private String mCourseImgUrl;

    private Lesson mLesson;

    public void setLesson(Lesson lesson) {
        mLesson = lesson;
    }

    public int getSerialState() {
        return mSerialState;
    }

    /**
     * Starts at -1 and is exposed read-only through getSerialState.
     */
    private int mSerialState = -1;


    /**
     * Intent extra key; onCreate reads it into mIsHideSubscribeButton with a default of false.
     */
    public static final String IS_HIDE_SUBSCRIBE_BUTTON = "IS_HIDE_SUBSCRIBE_BUTTON";
    /**
     * 是否隐藏订阅按钮
     */
    private boolean mIsHideSubscribeButton;

    /**
     * Copied from model.isbuy in refresh; any value above zero is treated as already subscribed.
     */
    private int mIsSubscribed;
    /**
     * 是否直播课程
     */
    private boolean mIsStreamingCourse;



    private ScrollableLayout mScrollableLayout;
    private TextView mTxtTitle;
    private TextView mTxtPrice;
    private RoundedImageView mImg;
    private TextView mTxtSubscribe;
    private TextView mTxtOriginalPrice;
    private TextView mTxtCollection;

    private MagicIndicator mIndicator;
    private NoSlidingViewPaper mViewPager;
    private FragmentContainerHelper mFragmentContainerHelper;

    /**
     * Tab titles; index i here selects page i of mFragmentList, so the order must stay intro,
     * lessons, menu to match the fragments added in onCreate.
     */
    private static final String[] CHANNELS = new String[]{"简介", "课时", "目录"};
    private List<String> mTitleDataList = Arrays.asList(CHANNELS);
    private List<Fragment> mFragmentList = new ArrayList<>();
    private FragmentPagerAdapter mFragmentPagerAdapter;

    private List<Share> mShareList = new ArrayList<>();
    private TDialog mTDialog;

    /**
     * Defaults to CASH until refresh sets it from model.paytype; subscribe turns it into 1 for
     * CASH and 2 for anything else.
     */
    private PayType mPayType = PayType.CASH;

    private ShareAdapter mShareAdapter;
    private TDialog mTDialogShare;
    /**
     * 课程图片
     */
    private Bitmap mCourseImg;
    private String mCopyLink;

    private String mSubIntroduce;

    /**
     * 是否需要填写地址
     */
    private boolean mIsAddressNeeded;
    /**
     * 课程ID
     */
    private int mId;
    private int mClassType;
    private String mProductImgUrl;
    /**
     * Sale price from the server; refresh only shows it when it is above zero, but subscribe
     * always forwards it.
     */
    private double mPresentPrice;

    private TextView mTxtPromotion;
    private LinearLayout mLinearlayoutPromotion;

    private int mTeacherId;
    private TextView mTxtPlayCount;
    /**
     * Set from checkPublishPermission in onCreate and set to true later in
     * onRequestPermissionsResult once the user grants every requested permission.
     */
    private boolean bPermission = false; //是否有外部存储权限

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViews must run after setContentView, because it looks the views up in this layout.
        setContentView(R.layout.activity_course_detail2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();
        // The collection label is hidden every time, whatever the course data says.
        mTxtCollection.setVisibility(View.GONE);

        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);

        Intent intent = getIntent();
        // A missing product_id gives 0, which then goes into the detail request, the share links
        // and the order intent.
        mId = intent.getIntExtra("product_id", 0);
        //是否直播课程
        mIsStreamingCourse = intent.getBooleanExtra("is_streaming_course", false);
        //课程图片地址
        mCourseImgUrl = intent.getStringExtra("COURSE_IMG_URL");
        /*
         * 是否隐藏订阅按钮
         */
        mIsHideSubscribeButton = intent.getBooleanExtra(IS_HIDE_SUBSCRIBE_BUTTON, false);

        // Adjust mode spreads the titles over the full width, and getTitleWeight below gives each
        // of the three titles an equal share.
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null title list so the navigator then shows no tabs instead of
                // throwing.
                return mTitleDataList == null ? 0 : mTitleDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(mTitleDataList.get(index));
                simplePagerTitleView.setNormalColor(Color.BLACK);
                simplePagerTitleView.setSelectedColor(MyColors.INDICATOR_HIGHLIGHT);
                // A tapped title only moves the pager; the page change listener below then updates
                // the indicator and the scroll container.
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 60dp width set below instead of the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                //设置height为2dp.
                indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                indicator.setLineWidth(UIUtil.dip2px(context, 60));
                indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.f;
            }
        });
        mIndicator.setNavigator(commonNavigator);
        // The helper animates the indicator only when handlePageSelected is called, which the page
        // change listener does for each page switch.
        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

        // Clearing first keeps exactly three fragments in the list, matching the three titles.
        mFragmentList.clear();

        CourseDetailIntroFragment introFragment = new CourseDetailIntroFragment();


        mFragmentList.add(introFragment);

        CourseDetailLessonsFragment lessonsFragment = new CourseDetailLessonsFragment();
        // The lessons fragment gets the streaming flag and the image address as arguments, so it
        // can read them when it is recreated.
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_streaming_course", mIsStreamingCourse);
        bundle.putString("COURSE_IMG_URL", mCourseImgUrl);
        lessonsFragment.setArguments(bundle);

        mFragmentList.add(lessonsFragment);

        CourseDetailMenuFragment menuFragment = new CourseDetailMenuFragment();

        mFragmentList.add(menuFragment);

        // The adapter hands out the fragment objects already held in mFragmentList, by position.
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

        // onPageSelected is not fired for the first page, so page 0 is set as the scroll container
        // here; each fragment must implement ScrollableContainer or this cast throws
        // ClassCastException.
        mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) mFragmentList.get(0));
        // A limit of 2 keeps all three pages alive, so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with the pager for both swipes and title taps.
                mFragmentContainerHelper.handlePageSelected(position);

                // Points the header-collapsing layout at the newly shown fragment, so vertical
                // scrolling follows the visible list.
                mScrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) mFragmentList.get(position));
            }
        });


        // Starts the asynchronous detail request; its views are filled later on the UI thread when
        // the response arrives.
        refresh();

        setListeners();

        //监听数据更新
        mReceiverOnSubscribed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the two actions added to the filter below are delivered here.
                switch (intent.getAction()) {
                    //监听订阅广播
                    case "com.caldalix.salesandmarket.ON_SUBSCRIBED":
                        // Marks the course as subscribed and removes the click listener so the
                        // subscribe button can't open another order; the flag is also stored in
                        // preferences for other screens.
                        mTxtSubscribe.setText(R.string.subscribed);
                        mTxtSubscribe.setOnClickListener(null);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CourseDetailActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("IS_SUBSCRIBED", true);
                        editor.apply();
                        break;
                    case "com.caldalix.salesandmarket.SHARE_SUCCESS":
                        // Records a successful share on the server with the user id (0 when not
                        // logged in) and the course title; the response is ignored.
                        int userId = PreferenceManager.getDefaultSharedPreferences(CourseDetailActivity.this)
                                .getInt("user_id", 0);
                        ApiUtil.addShareLog(String.valueOf(userId), mTxtTitle.getText().toString(), new OnGsonObjListener() {
                            @Override
                            public void onGson(BaseResult result) {

                            }
                        });
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.ON_SUBSCRIBED");
        intentFilter.addAction("com.caldalix.salesandmarket.SHARE_SUCCESS");
        // LocalBroadcastManager only delivers broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverOnSubscribed, intentFilter);

        Intent intentService = new Intent(this, DownloadService.class);
        // Starting the service as well as binding it keeps it running after unbindService in
        // onDestroy; bindService delivers the binder later through mConnection.
        startService(intentService);
        bindService(intentService, mConnection, Context.BIND_AUTO_CREATE);

        //初始化分享数据
        mShareList.add(new Share(R.drawable.share_wechat, "微信"));
        mShareList.add(new Share(R.drawable.share_wechat_timeline, "微信朋友圈"));
        mShareList.add(new Share(R.drawable.create_poster_100, "生成海报"));
        mShareList.add(new Share(R.drawable.copy_link, "复制链接"));

        mShareAdapter = new ShareAdapter(mShareList);

        mShareAdapter.setOnClickListener(new ShareAdapter.OnClickListener() {
            @Override
            public void onClick(Share share) {
                //先关闭分享对话框
                if (mTDialogShare != null) {
                    mTDialogShare.dismiss();
                }
                switch (share.text) {
                    case "微信":
                        // Type 1 sends to a chat session and type 2 to the timeline, as
                        // shareToWechat describes.
                        shareToWechat(1);
                        break;
                    case "微信朋友圈":
                        shareToWechat(2);
                        break;
                    case "生成海报":
                        Intent posterIntent = new Intent(CourseDetailActivity.this, CoursePosterActivity.class);
                        posterIntent.putExtra("CLASS_ID", mId);
                        startActivity(posterIntent);
                        break;
                    case "复制链接":
                        int userId = PreferenceManager.getDefaultSharedPreferences(CourseDetailActivity.this)
                                .getInt("user_id", 0);
                        // The user id segment is only added for a logged-in user; for example
                        // userId 7 and mId 42 give a path ending in /classDetail/7?ondemandId=42,
                        // while userId 0 gives /classDetail?ondemandId=42.
                        String url = "http://fm.example/product/classDetail"
                                + (userId == 0 ? "" : "/" + userId) + "?ondemandId=" + mId;
                        StringUtil.copyToClipboard(CourseDetailActivity.this, url);
                        break;
                }
            }
        });

        // The dialog is built once and reused; it fills the screen width at the bottom, and the
        // menu's share item shows it.
        mTDialogShare = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_share)
                .setScreenWidthAspect(CourseDetailActivity.this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.txt_cancel)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(BindViewHolder viewHolder) {
                        RecyclerView recyclerView = viewHolder.getView(R.id.recycler);
                        // Four columns fit the four share options on one row.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(CourseDetailActivity.this, 4);

                        recyclerView.setLayoutManager(gridLayoutManager);
                        recyclerView.setAdapter(mShareAdapter);
                    }
                })
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        switch (view.getId()) {
                            case R.id.txt_cancel:
                                // Cancel only closes the dialog; the share options close it
                                // themselves in the adapter's click handler.
                                tDialog.dismiss();
                                break;
                        }
                    }
                })
                .create();

        // May open the system permission prompt; if it does, the answer arrives later in
        // onRequestPermissionsResult.
        bPermission = checkPublishPermission();

        config = new SDKConfig();
        // Configures the live player SDK's dynamic library loading and sends its upload callbacks
        // to the listeners defined at the end of this class.
        config.dynamicLoadingConfig = new DynamicLoadingConfig();
        config.dynamicLoadingConfig.isArmeabi = true;
        config.dynamicLoadingConfig.onDynamicLoadingListener = mOnDynamicLoadingListener;
        config.dataUploadListener = mOnDataUploadListener;
        NELivePlayer.init(this, config);
        // Registered with true here and removed with false in onDestroy, so the observer only gets
        // release events while this activity lives.
        NELivePlayerObserver.getInstance().observeNELivePlayerObserver(observer, true);

    }

    private SDKConfig config;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.course_detail, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Shares through the prebuilt dialog; the call still falls through to super, so the base
        // class also sees the item.
        if (id == R.id.share) {
            if (mTDialogShare != null) {
                mTDialogShare.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The subscribe button only gets this listener in refresh while the course is
        // unsubscribed, so a tap here always starts the order flow.
        switch (view.getId()) {
            case R.id.txt_teacher: {
                Intent writerIntent = new Intent(CourseDetailActivity.this, WriterDetailActivity.class);
                writerIntent.putExtra("writer_id", mTeacherId);
                startActivity(writerIntent);
                break;
            }
            case R.id.txt_subscribe:
                subscribe();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        //解注册订阅广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverOnSubscribed);
        NELivePlayerObserver.getInstance().observeNELivePlayerObserver(observer, false);
        super.onDestroy();
        unbindService(mConnection);
    }

    /**
     * 申请权限回调
     *
     * @param requestCode  请求代号
     * @param permissions  权限
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            // Request code 1 is the one checkPublishPermission uses.
            case 1: {
                boolean granted = true;
                // 如果请求被取消，则会收到空数据
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    // 用户同意使用write
                    bPermission = true;
                } else {
                    // Turning down either permission closes the screen.
                    Toast.makeText(this, "拒绝权限将无法使用", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }

    /**
     * 分享给微信好友/微信朋友圈
     *
     * @param type 类型 1微信 2朋友圈
     */
    private void shareToWechat(int type) {
        // Uses 0 when no user id is stored, which leaves the user segment out of the share link.
        int userId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);
        // The final true argument asks the SDK to check the app signature.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        WXWebpageObject webpage = new WXWebpageObject();
        String url = "http://fm.example/product/classDetail"
                + (userId == 0 ? "" : "/" + userId) + "?ondemandId=" + mId;
        LogUtil.w(TAG, "shareUrl=" + url);
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mTxtTitle.getText().toString();
        msg.description = mTxtTitle.getText().toString();
        // Uses the 100x100 bitmap loaded in refresh when it has arrived, and the app logo
        // otherwise, so sharing works before the image loads.
        Bitmap thumb = mCourseImg == null ? BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo_share) : mCourseImg;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The thumbnail is encoded as JPEG at full quality, and the bytes become the message's
        // thumbData.
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string is returned with the SDK's response and identifies this request.
        req.transaction = "writerdetailwebpage";
        req.message = msg;
        // Any type other than 1 goes to the timeline.
        if (type == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }


    /**
     * 检查并申请存储和相机权限
     */
    private boolean checkPublishPermission() {
        // Before Android M, permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> permissions = new ArrayList<>();
        boolean granted = true;
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            granted = false;
        }
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
            granted = false;
        }
        // Only permissions that are still missing are requested, in one prompt with request code
        // 1.
        if (permissions.size() != 0) {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[0]), 1);
        }
        // Returns false whenever something was missing, even though the request is still pending;
        // bPermission is corrected later by the callback.
        return granted;
    }

    private void findViews() {
        mTxtCollection = (TextView) findViewById(R.id.txt_collection);
        mScrollableLayout = (ScrollableLayout) findViewById(R.id.scrollable_layout);
        mImg = (RoundedImageView) findViewById(R.id.img);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtPrice = (TextView) findViewById(R.id.txt_price);
        mTxtOriginalPrice = (TextView) findViewById(R.id.txt_original_price);
        mTxtSubscribe = (TextView) findViewById(R.id.txt_subscribe);
        mLinearlayoutPromotion = (LinearLayout) findViewById(R.id.linearlayout_promotion);
        mTxtPromotion = (TextView) findViewById(R.id.txt_promotion);
        mIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mViewPager = (NoSlidingViewPaper) findViewById(R.id.vp_main_container);
        mTxtPlayCount = (TextView)findViewById(R.id.txtPlayCount);
    }

    private void setListeners() {
    }

    /**
     * Sends the values kept by the last refresh; if it has not finished, the order screen gets the
     * defaults (0 prices, null name and image, cash pay type).
     */
    private void subscribe() {
        Intent confirmOrderIntent = new Intent(this, ConfirmCourseOrderActivity.class);
        confirmOrderIntent.putExtra("IS_ADDRESS_NEEDED", mIsAddressNeeded);
        // The id goes in twice: as a string under ids and as an int under PRODUCT_ID.
        confirmOrderIntent.putExtra("ids", "" + mId);
        confirmOrderIntent.putExtra("is_home", false);

        confirmOrderIntent.putExtra("IS_BUY_NOW", true);
        confirmOrderIntent.putExtra("PRODUCT_TYPE", mClassType);
        confirmOrderIntent.putExtra("PRODUCT_ID", mId);
        confirmOrderIntent.putExtra("PRODUCT_IMG_URL", mProductImgUrl);
        confirmOrderIntent.putExtra("PRODUCT_NAME", mProductName);
        confirmOrderIntent.putExtra("PRODUCT_PRICE", mPresentPrice);
        confirmOrderIntent.putExtra("PAY_TYPE", mPayType == PayType.CASH ? 1 : 2);
        confirmOrderIntent.putExtra("PRODUCT_SCORE", mProductScore);

        startActivity(confirmOrderIntent);
    }

    private void refresh() {
        // Final because the UI-thread runnable compares it with the teacher id.
        final int userId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);

        ApiUtil.courseDetails(String.valueOf(mId), String.valueOf(userId), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                // A failed or empty response, or a non-success result code, is ignored, and the
                // views keep their layout defaults.
                CourseDetailResult courseDetailResult = (CourseDetailResult) result;
                if (courseDetailResult != null && courseDetailResult.result == ResponseResult.SUCCESS) {
                    final CourseDetailModel model = courseDetailResult.data;
                    if (model != null) {
                        // Pay type 1 means cash; any other value means score.
                        mPayType = model.paytype == 1 ? PayType.CASH : PayType.SCORE;

                        // The callback may run off the main thread, so all view and field updates
                        // that follow are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                /**
                                 *  播放次数
                                 */
                                mTxtPlayCount.setText("播放量:"+model.hits);

                                // Any isAddress above zero means the order screen must ask for a
                                // delivery address.
                                mIsAddressNeeded = model.isAddress > 0 ? true : false;
                                //判断课程类型(0单课,非0单课)
                                mClassType = model.classtype == 0 ? ProductType.ON_DEMAND : ProductType.STREAMING;

                                mIsSubscribed = model.isbuy;
                                // Glide refuses to start a load for a destroyed activity, so both
                                // image loads are skipped if the response arrives after the screen
                                // has closed.
                                if (!isDestroyed()) {
                                    Glide.with(CourseDetailActivity.this)
                                            .load(model.picUrl + "")
                                            .apply(ImageUtil.getGlideCourseOptions())
                                            .into(mImg);

                                    // A second, 100x100 bitmap load of the same picture feeds the
                                    // share thumbnail through mCourseImg.
                                    RequestOptions options = new RequestOptions()
                                            .override(100, 100);
                                    //分享图
                                    Glide.with(CourseDetailActivity.this)
                                            .asBitmap()
                                            .load(model.picUrl + "")
                                            .apply(options)
                                            .into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                    mCourseImg = resource;
                                                }
                                            });
                                }
                                mProductImgUrl = model.picUrl + "";

                                mTxtTitle.setText(model.name);

                                mProductName = model.name;
                                mSubIntroduce = model.subIntroduce;
                                mPresentPrice = model.presentPrice;
                                // A zero or negative price hides the label with INVISIBLE, which
                                // keeps its layout space.
                                if (model.presentPrice > 0) {
                                    mTxtPrice.setText("销售价：￥" + StringUtil.formatPrice(model.presentPrice));
                                } else {
                                    mTxtPrice.setVisibility(View.INVISIBLE);
                                }
                                // The score price is shown without formatting; with no score, its
                                // label is hidden too.
                                if (model.jifen > 0) {
                                    mTxtOriginalPrice.setText(String.valueOf(model.jifen));
                                } else {
                                    mTxtOriginalPrice.setVisibility(View.INVISIBLE);
                                    findViewById(R.id.txtScoreLabel).setVisibility(View.INVISIBLE);
                                }
                                mProductScore = model.jifen;

                                // The click listener is attached only for an unsubscribed course,
                                // so a subscribed course's button stays inert.
                                if (mIsSubscribed > 0) {
                                    mTxtSubscribe.setText(R.string.subscribed);
                                } else {
                                    mTxtSubscribe.setText(R.string.subscribe);
                                    mTxtSubscribe.setOnClickListener(CourseDetailActivity.this);
                                }

                                mTeacherId = model.teacherId;

                                // When the course comes with a gift, the promotion row shows only
                                // the first gift's name; an empty or null list leaves the text
                                // unchanged.
                                if (model.isBuySend > 0) {
                                    mLinearlayoutPromotion.setVisibility(View.VISIBLE);

                                    List<BuySendModel> sendList = model.buySendList;
                                    if (sendList != null && !sendList.isEmpty()) {
                                        BuySendModel sendModel = sendList.get(0);
                                        mTxtPromotion.setText(sendModel.name);
                                    }
                                } else {
                                    mLinearlayoutPromotion.setVisibility(View.GONE);
                                }

                                // These keys are read by other screens; apply writes them in the
                                // background without blocking the UI thread.
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CourseDetailActivity.this);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt("WRITER_ID", model.teacherId);
                                editor.putString("COURSE_NAME", model.name);
                                editor.putString("TEACHER_NAME", model.title);
                                editor.putString("COURSE_IMG_URL", mProductImgUrl);

                                if (model.teacherId == userId) {
                                    editor.putBoolean("IS_SUBSCRIBED", mIsSubscribed > 0 ? true : false);
                                } else {
                                    editor.putBoolean("IS_SUBSCRIBED", mIsSubscribed > 0 ? true : false);
                                }
                                editor.apply();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * POSTs the given JSON string to uri and returns true only for HTTP 200; any exception is
     * logged and gives false.
     */
    private boolean sendData(String uri, String data) {
        int recvCode = 0;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(uri);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // The timeout only covers connecting; reading the response has no timeout set here.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream out = httpURLConnection.getOutputStream();
            try {
                out.write(data.getBytes());
            } finally {
                // The output stream is closed even if the write fails, before the response code is
                // read.
                out.close();
            }
            recvCode = httpURLConnection.getResponseCode();
            if (recvCode == 200) {
                LogUtil.w("sendData", " sendData finished,data:" + data);
            } else {
                LogUtil.w("sendData", " sendData, response: " + recvCode);
            }

        } catch (IOException e) {
            LogUtil.w("sendData", "sendData, recv code is error: " + e.getMessage());
        } catch (Exception e) {
            LogUtil.w("sendData", "sendData, recv code is error2: " + e.getMessage());
        } finally {
            // The connection is released on every path, including after exceptions.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return recvCode == 200;
    }


    /**
     * Only logs the CPU architecture and completion state of the SDK's dynamic library loading.
     */
    NELivePlayer.OnDynamicLoadingListener mOnDynamicLoadingListener = new NELivePlayer.OnDynamicLoadingListener() {
        @Override
        public void onDynamicLoading(DynamicLoadingConfig.ArchitectureType architectureType, boolean isCompleted) {
            LogUtil.w("onDynamicLoading", "type:" + architectureType + "，isCompleted:" + isCompleted);
        }
    };

    /**
     * Forwards the player SDK's upload requests: data goes through sendData and documents through
     * HttpPostUtils.
     */
    NELivePlayer.OnDataUploadListener mOnDataUploadListener = new NELivePlayer.OnDataUploadListener() {
        @Override
        public boolean onDataUpload(String uri, String data) {
            LogUtil.w("onDataUpload", "onDataUpload url:" + uri + ", data:" + data);
            sendData(uri, data);
            // Returns true without checking whether sendData succeeded.
            return true;
        }

        @Override
        public boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filePaths) {
            LogUtil.w("onDocumentUpload", "onDataUpload url:" + url + ", params:" + params + ",filepaths:" + filePaths);
            // Returns the result of the multipart POST to the SDK.
            return new HttpPostUtils(url, params, filePaths).connPost();
        }
    };


    /**
     * Logs when the player SDK reports it has been released; registered in onCreate and removed in
     * onDestroy.
     */
    Observer<Void> observer = new Observer<Void>() {
        @Override
        public void onEvent(Void aVoid) {
            Log.i("observer", "onEvent -> NELivePlayer RELEASE SUCCESS!");
        }
    };

}
