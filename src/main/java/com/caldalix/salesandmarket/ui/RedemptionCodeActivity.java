/*
 * Redeems a voucher code typed by the user for the user id stored in preferences. The button
 * handler rejects empty input, shows a progress dialog and calls exchangeVouchercode. Its callback
 * moves to the UI thread, dismisses the dialog and shows the server message. On success it sends
 * the local broadcast com.caldalix.salesandmarket.REDEMPTION_CODE and finishes, so receivers
 * elsewhere in the app can react to the redemption.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.ui.common.activity.SimpleBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;

/**
 * 兑换码界面
 */
public class RedemptionCodeActivity extends SimpleBaseActivity implements View.OnClickListener {

    private EditText mEtInput;
    private Button mBtnClick;
    private TDialog mTDialog;
    /**
     * Set in initData from the preferences key user_id, defaulting to 0, and sent to the API as a
     * string.
     */
    private int mUserId;

    @Override
    protected void setLayoutId() {
        // The base class inflates this layout id.
        mLayoutId = R.layout.activity_redemption_code;
    }

    @Override
    protected void initData() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = sp.getInt("user_id", 0);
    }

    @Override
    protected void initViews() {
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);
        mEtInput = findViewById(R.id.et_input);
        mBtnClick = findViewById(R.id.btn_click);
        // The click listener is attached here, together with the views.
        mBtnClick.setOnClickListener(this);
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_click:
                String voucherCode = mEtInput.getText().toString();
                // Empty input returns before the dialog is shown, so no request is made.
                if (TextUtils.isEmpty(voucherCode)) {
                    Toast.makeText(this, "请输入您的兑换码", Toast.LENGTH_SHORT).show();
                    return;
                }
                mTDialog.show();
                ApiUtil.exchangeVouchercode(String.valueOf(mUserId), voucherCode,
                        new OnGsonObjListener() {
                            @Override
                            public void onGson(final BaseResult result) {
                                // The callback's thread is not assumed, so the dialog and the
                                // toast are handled on the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTDialog.dismiss();
                                        // A null result only dismisses the dialog, with no message
                                        // shown.
                                        if (result != null) {
                                            // The server message is shown for both success and
                                            // failure.
                                            Toast.makeText(RedemptionCodeActivity.this, result.msg,
                                                    Toast.LENGTH_SHORT).show();
                                            if (result.result == ResponseResult.SUCCESS) {
                                                // The broadcast is sent before finish, so listeners
                                                // are notified while this screen closes.
                                                sendRedemptionCodeBroadcast();
                                                finish();
                                            }
                                        }
                                    }
                                });
                            }
                        });
                break;
        }
    }

    private void sendRedemptionCodeBroadcast() {
        Intent intent = new Intent("com.caldalix.salesandmarket.REDEMPTION_CODE");
        // LocalBroadcastManager delivers only to receivers registered with it inside this app's
        // process.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(intent);
    }
}
