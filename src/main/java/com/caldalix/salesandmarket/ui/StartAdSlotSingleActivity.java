/*
 * Splash screen that closes after SHOW_TIME or when skip is tapped, whichever comes first, while a
 * countdown on the skip label shows the seconds left. At the same time it requests the banners for
 * zone "1": the first one's image is loaded into the view on the UI thread, and a view log is sent
 * with the user id from default preferences. onDestroy cancels the timer.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.StartAdSlot;
import com.caldalix.salesandmarket.data.net.model.BannerModel;
import com.caldalix.salesandmarket.data.net.response.BannerResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

/**
 * 启动广告页：显示开屏广告位的广告并记录浏览，点“跳过”或倒计时结束回到首页
 */
public class StartAdSlotSingleActivity extends BaseActivity {

    /**
     * 开屏广告位
     */
    public static final String AD_ZONE_ID = "1";
    /**
     * Milliseconds on screen; with 1000 ms ticks the skip label counts 3, 2, 1.
     */
    private static final long SHOW_TIME = 3000;

    private ImageView mImgAd;
    private TextView mTxtSkip;
    private CountDownTimer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_ad_slot_single);
        mImgAd = findViewById(R.id.img_ad);
        mTxtSkip = findViewById(R.id.txt_skip);
        mTxtSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTimer = new CountDownTimer(SHOW_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 rounds up: 2999 gives 3 and 1998 gives 2, where plain division would
                // start at 2.
                mTxtSkip.setText("跳过 " + (millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                finish();
            }
        }.start();

        ApiUtil.banner(AD_ZONE_ID, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                // Anything but a successful BannerResult with at least one item leaves the image
                // empty; the timer still closes the screen.
                if (!(baseResult instanceof BannerResult) || baseResult.result != ResponseResult.SUCCESS) return;
                BannerResult result = (BannerResult) baseResult;
                if (result.data == null || result.data.isEmpty()) return;
                // Only the first banner is shown and logged.
                final BannerModel ad = result.data.get(0);
                final StartAdSlot slot = new StartAdSlot(ad.imgUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the image load once the screen is closing.
                        if (!isFinishing()) {
                            Glide.with(StartAdSlotSingleActivity.this).load(slot.imgUrl).into(mImgAd);
                        }
                    }
                });
                // 0 when no user id is stored; it is sent as is.
                int userId = PreferenceManager.getDefaultSharedPreferences(StartAdSlotSingleActivity.this)
                        .getInt("user_id", 0);
                ApiUtil.insertViewLog(ad.aDID + "", userId + "", new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult baseResult) {

                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super so that onTick and onFinish do not run on a destroyed activity,
        // e.g. after skip was tapped.
        mTimer.cancel();
        super.onDestroy();
    }
}
