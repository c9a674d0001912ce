/*
 * Receives the result WeChat sends back after a share. A successful share becomes the
 * SHARE_SUCCESS local broadcast, and the screen then closes. The same handling runs for the
 * launching intent and for intents delivered to an existing instance.
 */
package com.caldalix.salesandmarket.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.caldalix.salesandmarket.Config;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享结果回调页（微信SDK约定的类名）：分享成功时发出SHARE_SUCCESS，分享页收到后添加分享日志
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, Config.WeChat_APP_ID);
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful message-send counts; cancelled or failed shares and any other response
        // type just close the screen. A local broadcast reaches receivers in this process only.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("com.caldalix.salesandmarket.SHARE_SUCCESS"));
        }
        finish();
    }
}
