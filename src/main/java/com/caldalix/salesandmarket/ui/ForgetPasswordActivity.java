/*
 * First step of a password reset, done by phone number and SMS code. The send-code button checks
 * the phone number, asks ApiUtil.sendTextMessage for a code, and after a success starts a
 * once-per-second countdown on the button that blocks repeat requests. Submit checks the phone and
 * the entered code and calls ApiUtil.forgetPassword. On success it opens ForgetPassword2Activity
 * with the returned user id and finishes, so the user cannot come back to this step.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.ForgetPasswordResponse;
import com.caldalix.salesandmarket.data.net.response.SendTextMessageResponse;
import com.caldalix.salesandmarket.ui.common.activity.SimpleBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.RegexUtils;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;

public class ForgetPasswordActivity extends SimpleBaseActivity implements View.OnClickListener {

    /**
     * Length of the countdown in seconds; mCountdown equal to this value also means no countdown
     * is running.
     */
    private static final int COUNTDOWN = 90;

    private EditText mInputPhone;
    private Button mBtnGetVerifyCode;
    private EditText mInputVerifyCode;
    private Button mBtnSubmit;
    private int mCountdown = COUNTDOWN;
    private Handler mHandler = new Handler();
    /**
     * Reposts itself every 1000 ms. It shows the current value and then decrements, so the button
     * reads 90, 89, …, 0 over 91 ticks. After showing 0 the counter is -1, which fails the check,
     * so the counter goes back to 90 and the button's original label is restored. That reset is
     * what unlocks the send button again.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mBtnGetVerifyCode.setText(String.valueOf(mCountdown--));
            if (mCountdown >= 0) {
                mHandler.postDelayed(mRunnable, 1000);
            } else {
                mCountdown = COUNTDOWN;
                mBtnGetVerifyCode.setText("获取验证码");
            }
        }
    };

    private String mSubmitPhone;
    private String mSubmitVerifyCode;
    private String mVerifyCode;
    private TDialog mTDialog;

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_forget_password;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        mInputPhone = (EditText) findViewById(R.id.input_phone);
        mBtnGetVerifyCode = ((Button) findViewById(R.id.btn_get_verify_code));
        mInputVerifyCode = (EditText) findViewById(R.id.input_verify_code);
        mBtnSubmit = ((Button) findViewById(R.id.btn_submit));
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so the runnable does not touch the button after the activity is
        // destroyed.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    protected void setListeners() {
        mBtnGetVerifyCode.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_verify_code:
                mSubmitPhone = mInputPhone.getText().toString().trim();
                if (isPhoneNumberOk(mSubmitPhone)) {
                    // A code is requested only when no countdown is running; otherwise a toast
                    // asks the user to wait.
                    if (mCountdown == COUNTDOWN) {
                        mTDialog.show();
                        // Cleared before each request so an earlier code is not kept if this
                        // request fails.
                        mVerifyCode = null;
                        ApiUtil.sendTextMessage(mSubmitPhone, "3",  new OnGsonObjListener() {
                            @Override
                            public void onGson(final BaseResult result) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTDialog.dismiss();
                                        // Assumes the listener delivers a SendTextMessageResponse;
                                        // a null result passes the cast and is then ignored apart
                                        // from dismissing the dialog.
                                        SendTextMessageResponse response = (SendTextMessageResponse) result;
                                        if (response != null) {
                                            if (response.result == ResponseResult.SUCCESS) {
                                                Toast.makeText(ForgetPasswordActivity.this,
                                                        "请注意查收短信", Toast.LENGTH_SHORT).show();
                                                // The countdown starts only after the server reports
                                                // success, so a failed send leaves the button usable
                                                // right away.
                                                mHandler.post(mRunnable);
                                                mVerifyCode = response.data;
                                            } else {
                                                Toast.makeText(ForgetPasswordActivity.this,
                                                        "获取验证码失败", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Toast.makeText(ForgetPasswordActivity.this,
                                "请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_submit:
                setData();
                if (isNextStepOk()) {
                    mTDialog.show();
                    ApiUtil.forgetPassword("" + mSubmitPhone, "" + mSubmitVerifyCode,
                            new OnGsonObjListener() {
                                @Override
                                public void onGson(final BaseResult result) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTDialog.dismiss();
                                            // On success, data carries the user id that the next
                                            // screen sends with the new password; on failure, the
                                            // server's msg is shown and the screen stays open.
                                            ForgetPasswordResponse response = (ForgetPasswordResponse) result;
                                            if (response != null) {
                                                if (response.result == ResponseResult.SUCCESS) {
                                                    Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPassword2Activity.class);
                                                    intent.putExtra(ForgetPassword2Activity.USER_ID, response.data);
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    Toast.makeText(ForgetPasswordActivity.this,
                                                            response.msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                }
                break;
        }
    }

    /**
     * Refreshes both cached inputs from the fields, trimmed, so the phone checked at submit is the
     * one currently typed, not the one used to request the code.
     */
    private void setData() {
        mSubmitPhone = mInputPhone.getText().toString().trim();
        mSubmitVerifyCode = mInputVerifyCode.getText().toString().trim();
    }

    /**
     * The phone is checked before the code, so only the first problem is reported.
     */
    private boolean isNextStepOk() {
        if (!isPhoneNumberOk(mSubmitPhone)) return false;
        if (!isCodeOk()) return false;
        return true;
    }

    /**
     * Rejects an empty value first, then anything RegexUtils.isMobileSimple does not accept; each
     * case shows its own toast.
     */
    private boolean isPhoneNumberOk(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!RegexUtils.isMobileSimple(phoneNumber)) {
            Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean isCodeOk() {
        if (TextUtils.isEmpty(mSubmitVerifyCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
