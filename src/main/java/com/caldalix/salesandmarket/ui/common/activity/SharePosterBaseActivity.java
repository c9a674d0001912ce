/*
 * Base screen that shows a poster image and shares it to WeChat friends, WeChat Moments or Weibo.
 * initViews sizes the poster view from the screen height and builds the Glide size options. A
 * subclass then calls createShareBitmaps, which loads the same URL three times: into the view, as
 * a full-size bitmap and as a small thumbnail. The WeChat buttons send the loaded bitmaps through
 * the WeChat SDK, while Weibo goes through the UMeng share action using mImgUrl and shows a
 * loading dialog until the share ends.
 */
package com.caldalix.salesandmarket.ui.common.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.util.LogUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.ByteArrayOutputStream;

/**
 * 分享海报的Activity的基类
 */
public abstract class SharePosterBaseActivity extends SimpleBaseActivity implements View.OnClickListener {

    private static final String TAG = "SharePoster";
    private static final float POSTER_HEIGHT_TO_SCREEN_HEIGHT = 0.64296997F;
    private static final float ASPECT_RATIO_MAIN_IMG = 0.7813268F;
    /**
     * Loading dialog shown while a Weibo share is in progress; each of its end callbacks closes
     * it.
     */
    private Dialog dialog;

    protected ImageView mImgPoster;
    /**
     * Filled asynchronously by createShareBitmaps and null until Glide delivers it, so WeChat
     * clicks do nothing before then.
     */
    protected Bitmap mPosterBitmap;
    protected TextView mTxtWechat;
    protected TextView mTxtWechatTimeline;
    protected TextView mTxtWeibo;
    /**
     * Weibo shares this URL rather than the loaded bitmaps; a null or empty value makes the Weibo
     * button do nothing.
     */
    protected String mImgUrl;
    private RequestOptions requestOptionsPoster;
    private RequestOptions requestOptionsThumb;
    /**
     * Thumbnail for the WeChat message; sharePicture falls back to a bundled logo while this is
     * null.
     */
    protected Bitmap mPosterThumb;


    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_course_poster;
    }

    @Override
    protected void initViews() {

        mImgPoster = findViewById(R.id.imgPoster);
        mTxtWechat = findViewById(R.id.txtWechat);
        mTxtWechatTimeline = findViewById(R.id.txtWechatTimeline);
        mTxtWeibo = findViewById(R.id.txtWeibo);

        dialog = new Dialog(this, R.style.NoTitleDialog); // 链接耗时
        dialog.setContentView(R.layout.dialog_loading);

        //调整海报到合适的大小
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The height is derived first and the width follows from it. Example: a 2000 px tall
        // screen gives a poster 1285 px high and 1004 px wide.
        int posterHeight = (int) (screenHeight * POSTER_HEIGHT_TO_SCREEN_HEIGHT);
        int posterWidth = (int) (posterHeight * ASPECT_RATIO_MAIN_IMG);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mImgPoster.getLayoutParams();
        layoutParams.width = posterWidth;
        layoutParams.height = posterHeight;
        mImgPoster.setLayoutParams(layoutParams);

        // The shared poster bitmap is decoded at the same size the view is laid out at. These
        // options must exist before createShareBitmaps runs, so it has to be called after
        // initViews.
        requestOptionsPoster = new RequestOptions().override(posterWidth, posterHeight);
        requestOptionsThumb = new RequestOptions().override(100, 128);
    }

    protected void createShareBitmaps(Context context, String url) {

        // Shown in the view at Glide's default size; the two loads below produce separate bitmaps
        // for sharing.
        Glide.with(context).load(url).into(mImgPoster);
        Glide.with(context).asBitmap()
                .load(url)
                .apply(requestOptionsPoster)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Stored for the WeChat buttons, which check this field before sharing.
                        mPosterBitmap = resource;
                    }
                });

        Glide.with(context).asBitmap()
                .load(url)
                .apply(requestOptionsThumb)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        mPosterThumb = resource;
                    }
                });
    }

    @Override
    protected void setListeners() {
        mTxtWechat.setOnClickListener(this);
        mTxtWechatTimeline.setOnClickListener(this);
        mTxtWeibo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtWechat://微信好友
                // Ignored while the poster bitmap is still loading.
                if(mPosterBitmap != null){
                    sharePicture(mPosterBitmap, ShareType.FRIEND);
                }

                break;
            case R.id.txtWechatTimeline://朋友圈
                if(mPosterBitmap != null){
                    sharePicture(mPosterBitmap, ShareType.TIMELINE);
                }
                break;
            case R.id.txtWeibo://微博
                if(! TextUtils.isEmpty(mImgUrl)){
                    // The image is shared by URL, with the app logo as its thumbnail.
                    UMImage image = new UMImage(this, mImgUrl);
                    image.setThumb(new UMImage(this, R.drawable.app_logo));
                    new ShareAction(this)
                            .withMedia(image)
                            .setPlatform(SHARE_MEDIA.SINA)
                            .setCallback(new UMShareListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {
                                    LogUtil.w(TAG, "onStart");
                                    // The dialog opens when the share starts and is closed in the
                                    // success, error and cancel callbacks.
                                    SocializeUtils.safeShowDialog(dialog);
                                }

                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    LogUtil.w(TAG, "分享成功");
                                    SocializeUtils.safeCloseDialog(dialog);
                                    Toast.makeText(SharePosterBaseActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
                                    // Other parts of the app can react to this local broadcast; it
                                    // is sent only after Weibo shares, not WeChat ones.
                                    LocalBroadcastManager.getInstance(SharePosterBaseActivity.this)
                                            .sendBroadcast(new Intent("com.caldalix.salesandmarket.SHARE_SUCCESS"));
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                    LogUtil.w(TAG, "onError");
                                    SocializeUtils.safeCloseDialog(dialog);
                                    Toast.makeText(SharePosterBaseActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {
                                    LogUtil.w(TAG, "取消分享");
                                    SocializeUtils.safeCloseDialog(dialog);
                                    Toast.makeText(SharePosterBaseActivity.this, "取消分享", Toast.LENGTH_SHORT).show();
                                }
                            }).share();
                }

                break;
        }
    }


    protected enum ShareType {
        FRIEND, TIMELINE
    }

    /**
     * Builds a WeChat image message from the full poster and sends it; any outcome comes back
     * through the WeChat SDK, not as a return value here.
     */
    private void sharePicture(Bitmap bitmap, ShareType type) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumbBmp;
        if (mPosterThumb != null) {
            thumbBmp = mPosterThumb;
        } else {
            // Fallback used when the thumbnail load has not finished or did not succeed.
            thumbBmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_logo_share);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The thumbnail is encoded as JPEG at quality 100 into the message's byte array.
        thumbBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        msg.thumbData = baos.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Transaction tag that identifies this request in the SDK's response.
        req.transaction = "poster";
        req.message = msg;
        // FRIEND sends to a single chat; any other type sends to Moments.
        req.scene = type == ShareType.FRIEND ?
                SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        api.sendReq(req);
    }

}
