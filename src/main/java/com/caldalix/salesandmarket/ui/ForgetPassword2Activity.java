/*
 * Second step of a password reset. It takes the user id passed in the Intent, checks that two
 * password fields are filled and equal, and sends the new password to ApiUtil.updatePwd behind a
 * progress dialog. The server's message is shown as a toast, and the screen closes only when the
 * result is a success.
 */
package com.caldalix.salesandmarket.ui;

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

public class ForgetPassword2Activity extends SimpleBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which ForgetPasswordActivity passes the user id returned by its
     * verification step.
     */
    public static final String USER_ID = "USER_ID";

    private EditText mInputNewPassword;
    private EditText mInputConfirmPassword;
    private Button mBtnSubmit;

    private int mUserId;
    private String mSubmitNewPassword;
    private String mSubmitConfirmPassword;
    private TDialog mTDialog;

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_forget_password2;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        mInputNewPassword = (EditText) findViewById(R.id.input_new_password);
        mInputConfirmPassword = (EditText) findViewById(R.id.input_confirm_password);
        mBtnSubmit = ((Button) findViewById(R.id.btn_submit));
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);
    }

    @Override
    protected void refresh() {
        // Read in refresh() rather than initData(); a missing extra leaves the id at 0, and that
        // id is still what gets submitted.
        mUserId = getIntent().getIntExtra(USER_ID, 0);
    }

    @Override
    protected void setListeners() {
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // setData() must run first because isSubmitOk() and submit() read the cached
                // strings, not the EditTexts.
                setData();
                if (isSubmitOk()) {
                    submit();
                }
                break;
        }

    }

    /**
     * Checks run in order and stop at the first failure with its own toast: empty new password,
     * then empty confirmation, then mismatch. Because both values are trimmed, a field holding
     * only spaces counts as empty.
     */
    private boolean isSubmitOk() {
        if (TextUtils.isEmpty(mSubmitNewPassword)) {
            Toast.makeText(this, R.string.enter_new_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mSubmitConfirmPassword)) {
            Toast.makeText(this, R.string.enter_confirm_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mSubmitNewPassword.equals(mSubmitConfirmPassword)) {
            Toast.makeText(this, R.string.password_not_same, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void setData() {
        mSubmitNewPassword = mInputNewPassword.getText().toString().trim();
        mSubmitConfirmPassword = mInputConfirmPassword.getText().toString().trim();
    }

    private void submit() {
        mTDialog.show();
        // The second argument is passed as an empty string, and both password fields are sent.
        ApiUtil.updatePwd("" + mUserId, "", mSubmitNewPassword,
                mSubmitConfirmPassword, new OnGsonObjListener() {
                    @Override
                    public void onGson(final BaseResult result) {
                        // The listener may be called off the main thread, so dialog and toast work
                        // is posted. A null result only dismisses the dialog and shows no message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTDialog.dismiss();
                                if (result != null) {
                                    Toast.makeText(ForgetPassword2Activity.this, result.msg,
                                            Toast.LENGTH_SHORT).show();
                                    if (result.result == ResponseResult.SUCCESS) {
                                        finish();
                                    }
                                }
                            }
                        });
                    }
                });
    }

}
