/*
 * A test launcher screen whose five buttons all use this activity as their click listener. onClick
 * picks the target by view id: the nested-scroll demo, the notification demo, the voice-answer
 * screen, or a share to the SINA platform built with the Umeng share API. Share results that come
 * back as activity results are passed to UMShareAPI in onActivityResult.
 */
package com.caldalix.salesandmarket.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.VoiceAnswerActivity;
import com.caldalix.salesandmarket.util.LogUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class TestActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Log tag for the share callback messages.
     */
    private static final String TAG = "TestActivity";
    private Button mBtnNestedScroll;
    private Button mBtnMediaRecorder;
    private Button mMusicPlayer;
    private Button mBtnNotification;
    private Button mBtnShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, otherwise the lookups return null
        // and the setOnClickListener calls below throw.
        setContentView(R.layout.activity_test);
        mBtnNestedScroll = (Button) findViewById(R.id.btn_nested_scroll);
        mBtnMediaRecorder = (Button) findViewById(R.id.btn_media_recorder);
        mMusicPlayer = (Button) findViewById(R.id.music_player);
        mBtnNotification = (Button) findViewById(R.id.btn_notification);
        mBtnShare = (Button) findViewById(R.id.btn_share);
        // Because all five buttons share one listener, onClick has to tell them apart by id, so a
        // new button needs both a listener here and a case there.
        mBtnNestedScroll.setOnClickListener(this);
        mBtnMediaRecorder.setOnClickListener(this);
        mMusicPlayer.setOnClickListener(this);
        mBtnNotification.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any id without a case reaches default and does nothing.
        switch (view.getId()){
            case R.id.btn_nested_scroll:
                //嵌套滚动
                startActivity(new Intent(this,ViewPagerInScrollViewActivity.class));
                break;
            case R.id.btn_notification:
                //本地通知
                startActivity(new Intent(this,NotificationActivity.class));
                break;
            case R.id.btn_media_recorder:
                startActivity(new Intent(this,VoiceAnswerActivity.class));
                break;
            case R.id.btn_share:
                //分享到微博
                UMImage imagelocal = new UMImage(this,
                        "http://hbimg.b0.upaiyun.com/8ed6348b4da8e5a73b599b3aff7670a48c7ba782c161-ci1HKW_fw658");//网络图片
                // The main image is given as a network address, while the thumbnail comes from a
                // bundled drawable.
                imagelocal.setThumb(new UMImage(this, R.drawable.app_logo));
                // The builder collects text, media, target platform and callback, and nothing is
                // sent until share() runs at the end of the chain.
                new ShareAction(this)
                        .withText("课程 https://blog.example/articles/course")
                        .withMedia(imagelocal)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .setCallback(new UMShareListener() {
                            // Each callback only writes a warning-level log line, so the user sees
                            // no feedback for start, success, error or cancel.
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                LogUtil.w(TAG,"onStart");
                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                LogUtil.w(TAG,"分享成功");
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                LogUtil.w(TAG,"onError");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                LogUtil.w(TAG,"取消分享");
                            }
                        })
                        .share();
                break;
            default:
                break;
        }
    }

    /**
     * Shares to a platform can come back through this activity result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so it can finish the share flow and report through
        // the callback built in onClick. Without this forwarding, those results never reach the
        // SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
