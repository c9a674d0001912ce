/*
 * Main tabbed screen: a view pager holds four fragments switched by four bottom buttons, and a
 * centre button opens the course list or the audio player depending on whether an audio URL is
 * stored. onCreate binds views, sets up the pager and two broadcast receivers, then either logs
 * out a session older than fourteen days or asks the server for a newer version, which leads to an
 * update dialog or the start-ad screen. The receivers close the screen on logout and swap the
 * centre button icon as playback changes; onDestroy unregisters both.
 */
package com.caldalix.salesandmarket.ui;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.model.LatestVersionModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.GetLatestVersionResponse;
import com.caldalix.salesandmarket.player.LessonAudioPlayerActivity;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.ui.common.view.NoSlidingViewPaper;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.ArrayList;
import java.util.List;

import spencerstudios.com.bungeelib.Bungee;

public class Index extends BaseActivity implements View.OnClickListener {
    private FragmentPagerAdapter mFragmentPagerAdapter;
    /**
     * Pages in tab order; position 0 to 3 is what bottom_btn1 to bottom_btn4 select through
     * setCurrentItem in onClick.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Tint for the selected tab's icon and label; ResetBtn first paints every tab with
     * DefaultBtnColor, then onClick applies this to the clicked one.
     */
    private int SelBtnColor = Color.parseColor("#EBAF35");
    private int DefaultBtnColor = Color.parseColor("#747474");
    private NoSlidingViewPaper mViewPager;
    private LinearLayout tab_menu;
    private LinearLayout btn1;
    private LinearLayout btn2;
    private LinearLayout btn3;
    private LinearLayout btn4;

    /**
     * Receiver for the logout action, registered through LocalBroadcastManager in onCreate and
     * removed through it in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Receiver for playback actions that changes the centre button icon; registered on the context
     * itself, so it must be unregistered with unregisterReceiver.
     */
    private BroadcastReceiver mReceiverControlButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);
        // bindView has to run before the adapter is set, because it assigns mViewPager, which is
        // used just below.
        bindView();
        // The order of these adds fixes page positions 0 to 3 that the bottom buttons jump to.
        mFragmentList.add(new HomeFragment());
        mFragmentList.add(new MyNoteFragment());
        mFragmentList.add(new BoughtFragment());
        mFragmentList.add(new MyFragment());

        // The adapter hands back the same fragment instances kept in mFragmentList instead of
        // creating new ones per position.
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
        // With four pages, a limit of three keeps every other page alive, so switching tabs does
        // not tear down fragment views.
        mViewPager.setOffscreenPageLimit(3);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.LOG_OUT");
        // Finishes this screen when the logout action arrives; because it goes through
        // LocalBroadcastManager, only broadcasts sent in this process reach it.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.caldalix.salesandmarket.LOG_OUT":
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        IntentFilter intentFilterControlButton = new IntentFilter();
        intentFilterControlButton.addAction("com.caldalix.salesandmarket.PLAY_HOME_MUSIC");
        intentFilterControlButton.addAction("com.caldalix.salesandmarket.PAUSE_HOME_MUSIC");
        intentFilterControlButton.addAction("com.caldalix.salesandmarket.PAUSE_MUSIC");
        intentFilterControlButton.addAction("com.caldalix.salesandmarket.PLAY_MUSIC");
        intentFilterControlButton.addAction("com.caldalix.salesandmarket.STOP_MUSIC");
        mReceiverControlButton = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.w("ControlButton", intent.getAction());
                // The centre button is looked up on each broadcast rather than kept in a field.
                ImageView bottomCenterBtn = findViewById(R.id.bottom_center_btn);
                Resources myResources = getResources();
                switch (intent.getAction()) {
                    // Falls through on purpose: PLAY_HOME_MUSIC and PLAY_MUSIC both set the
                    // bottom_center_paused drawable.
                    case "com.caldalix.salesandmarket.PLAY_HOME_MUSIC":

                    case "com.caldalix.salesandmarket.PLAY_MUSIC":
                        LogUtil.w("ControlButton", "1");
                        Drawable drawable = myResources.getDrawable(R.drawable.bottom_center_paused);
                        bottomCenterBtn.setImageDrawable(drawable);
                        break;

                    // The two pause actions and STOP_MUSIC all restore the plain bottom_center
                    // drawable.
                    case "com.caldalix.salesandmarket.PAUSE_HOME_MUSIC":
                    case "com.caldalix.salesandmarket.PAUSE_MUSIC":
                    case "com.caldalix.salesandmarket.STOP_MUSIC":
                        LogUtil.w("ControlButton", "2");
                        drawable = myResources.getDrawable(R.drawable.bottom_center);
                        bottomCenterBtn.setImageDrawable(drawable);
                        break;

                    default:
                        break;
                }


            }
        };
        // Registered with the context rather than LocalBroadcastManager, so these actions are
        // received when sent through the system broadcast path.
        registerReceiver(mReceiverControlButton, intentFilterControlButton);

        //登录超过两周则退出登录
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing timestamp reads as 0, so diff becomes the whole current epoch time and the
        // session counts as expired.
        long loginTimestamp = sp.getLong("LOGIN_TIMESTAMP", 0);
        long currentTimestamp = System.currentTimeMillis();
        long diff = currentTimestamp - loginTimestamp;
        // Fourteen days in milliseconds is 1,209,600,000, which still fits in an int, so the
        // product does not overflow before it is compared with the long diff.
        if (diff >= 1000 * 60 * 60 * 24 * 14) {
            // Expired path: removes user_id, opens MainActivity with to_log_out set and closes
            // this screen; checkUpdate is skipped in that case.
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("user_id");
            editor.apply();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("to_log_out", true);
            startActivity(intent);
            finish();
        } else {
            checkUpdate();
        }


        // Notification channel APIs exist only from Android O, so older versions skip channel
        // creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("PLAY_CHANNEL_ID", "播放", NotificationManager.IMPORTANCE_MAX);
            createNotificationChannel("MSG_CHANNEL_ID", "消息", NotificationManager.IMPORTANCE_MAX);
            createNotificationChannel("SUBSCRIBE_CHANNEL_ID", "订阅", NotificationManager.IMPORTANCE_MAX);
        }

        // The push registration id can be empty; it is sent only when non-empty and a stored user
        // id above 0 exists, and the response is ignored.
        String registrationId = JPushInterface.getRegistrationID(this);
        int userId = sp.getInt("user_id", 0);
        if (!TextUtils.isEmpty(registrationId) && userId > 0) {
            ApiUtil.getPhoneId("" + userId, registrationId, new OnGsonObjListener() {
                @Override
                public void onGson(BaseResult result) {

                }
            });
        }
    }

    /**
     * Asks the server for the latest version and compares its versionCode with the installed one:
     * server 12 against installed 11 shows an update dialog, while 11 against 11 opens
     * StartAdSlotSingleActivity with a fade transition. A null response, a non-success result or
     * missing data does nothing.
     */
    private void checkUpdate() {
        ApiUtil.getLatestVersion(new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                GetLatestVersionResponse response = (GetLatestVersionResponse) result;
                if (response == null) {
                    return;
                }
                if (response.result == ResponseResult.SUCCESS) {
                    final LatestVersionModel data = response.data;
                    if (data != null) {
                        final int latestVersionCode = data.versionCode;
                        int versionCode = Utility.getVersionCode(Index.this);
                        final boolean isNeedUpdate = latestVersionCode > versionCode;
                        final boolean isForceUpdate = data.isForceUpdate;//是否强制更新
                        if (isNeedUpdate) {
                            // runOnUiThread posts the dialog building to the main thread, so it
                            // works whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder uBuilder = new AlertDialog.Builder(Index.this);
                                    String positiveTxt;
                                    // Forced update: the dialog cannot be cancelled, has only the
                                    // positive button, and the activity finishes after it is
                                    // pressed. Otherwise it is cancellable and the negative button
                                    // just dismisses.
                                    if (isForceUpdate) {
                                        uBuilder.setTitle("警告");
                                        uBuilder.setMessage("请升级至最新版本");
                                        uBuilder.setCancelable(false);
                                        positiveTxt = "确定";
                                    } else {
                                        uBuilder.setTitle("提示");
                                        uBuilder.setMessage("发现新版本");
                                        uBuilder.setCancelable(true);
                                        positiveTxt = "去升级";
                                        uBuilder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                    }
                                    uBuilder.setPositiveButton(positiveTxt, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An empty packageUrl shows a toast instead of opening
                                            // anything; a forced update still finishes the
                                            // activity afterwards.
                                            if (TextUtils.isEmpty(data.packageUrl)) {
                                                Toast.makeText(Index.this, "获取安装包失败", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Uri uri = Uri.parse(data.packageUrl);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                //如果设置了默认浏览器则用默认的，否则使用系统浏览器
                                                if (!hasPreferredApplication(Index.this, intent)) {
                                                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                                    if (intent.resolveActivity(getPackageManager()) == null) {
                                                        intent.setComponent(null);
                                                    }
                                                }
                                                startActivity(intent);
                                            }
                                            if (isForceUpdate) Index.this.finish();
                                        }
                                    });
                                    uBuilder.show();
                                }
                            });
                        } else {
                            Intent intent = new Intent(Index.this, StartAdSlotSingleActivity.class);
                            startActivity(intent);
                            Bungee.fade(Index.this);
                        }
                    }
                }
            }
        });
    }

    /**
     * Resolves with MATCH_DEFAULT_ONLY; when several apps match and none is chosen as default,
     * Android returns its own chooser, whose package is "android", so true means one specific app
     * would handle the intent directly.
     */
    public boolean hasPreferredApplication(Context context, Intent intent) {
        final PackageManager pm = context.getPackageManager();
        ResolveInfo ri = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return ri != null && !"android".equals(ri.activityInfo.packageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is removed through the same mechanism that registered it in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        unregisterReceiver(mReceiverControlButton);
    }

    private void bindView() {
        mViewPager = findViewById(R.id.fragment_container);
        tab_menu = findViewById(R.id.tab_menu);
        btn1 = findViewById(R.id.bottom_btn1);
        btn2 = findViewById(R.id.bottom_btn2);
        btn3 = findViewById(R.id.bottom_btn3);
        btn4 = findViewById(R.id.bottom_btn4);

        //无音频时跳转课程页，否则跳转播放页
        ImageView bottom_center_btn = findViewById(R.id.bottom_center_btn);
        bottom_center_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Index.this);
                String homeAudioUrl = sp.getString("AUDIO_URL", "");
                // When no AUDIO_URL is stored (empty default) the course list opens; otherwise the
                // lesson audio player opens.
                if (TextUtils.isEmpty(homeAudioUrl)) {
                    Intent intent = new Intent(Index.this, CourseActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Index.this, LessonAudioPlayerActivity.class);
                    startActivity(intent);
                }
            }
        });

        //底部index按钮
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);

        // The simulated click runs onClick, so the first tab starts highlighted and page 0 is
        // requested.
        btn1.performClick();

    }

    //底部按钮
    @Override
    public void onClick(View v) {

        // Every tab is reset to the default colour first, so only the clicked tab ends up tinted.
        ResetBtn();
        switch (v.getId()) {
            case R.id.bottom_btn1:
                ImageView ImageView1 = (ImageView) findViewById(R.id.bottom_btn1_img);
                ImageView1.setColorFilter(SelBtnColor);
                TextView textView1 = (TextView) findViewById(R.id.bottom_btn1_txt);
                textView1.setTextColor(SelBtnColor);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.bottom_btn2:
                ImageView ImageView2 = (ImageView) findViewById(R.id.bottom_btn2_img);
                ImageView2.setColorFilter(SelBtnColor);
                TextView textView2 = (TextView) findViewById(R.id.bottom_btn2_txt);
                textView2.setTextColor(SelBtnColor);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.bottom_btn3:
                ImageView ImageView3 = (ImageView) findViewById(R.id.bottom_btn3_img);
                ImageView3.setColorFilter(SelBtnColor);
                TextView textView3 = (TextView) findViewById(R.id.bottom_btn3_txt);
                textView3.setTextColor(SelBtnColor);
                mViewPager.setCurrentItem(2);
                break;
            case R.id.bottom_btn4:
                ImageView ImageView4 = (ImageView) findViewById(R.id.bottom_btn4_img);
                ImageView4.setColorFilter(SelBtnColor);
                TextView textView4 = (TextView) findViewById(R.id.bottom_btn4_txt);
                textView4.setTextColor(SelBtnColor);
                mViewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }


    //重置底部按钮
    public void ResetBtn() {
        // Looks up all four icons and labels by id on each call and paints them with
        // DefaultBtnColor; onClick depends on this before tinting the chosen tab.
        ImageView ImageView1 = (ImageView) findViewById(R.id.bottom_btn1_img);
        ImageView ImageView2 = (ImageView) findViewById(R.id.bottom_btn2_img);
        ImageView ImageView3 = (ImageView) findViewById(R.id.bottom_btn3_img);
        ImageView ImageView4 = (ImageView) findViewById(R.id.bottom_btn4_img);

        ImageView1.setColorFilter(DefaultBtnColor);
        ImageView2.setColorFilter(DefaultBtnColor);
        ImageView3.setColorFilter(DefaultBtnColor);
        ImageView4.setColorFilter(DefaultBtnColor);

        TextView textView1 = (TextView) findViewById(R.id.bottom_btn1_txt);
        TextView textView2 = (TextView) findViewById(R.id.bottom_btn2_txt);
        TextView textView4 = (TextView) findViewById(R.id.bottom_btn4_txt);
        TextView textView3 = (TextView) findViewById(R.id.bottom_btn3_txt);

        textView1.setTextColor(DefaultBtnColor);
        textView2.setTextColor(DefaultBtnColor);
        textView4.setTextColor(DefaultBtnColor);
        textView3.setTextColor(DefaultBtnColor);
    }

    /**
     * Builds a channel that shows a badge and registers it with the NotificationManager; called
     * only behind the SDK check in onCreate.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(true);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

}
