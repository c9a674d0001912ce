/*
 * Lets the signed-in user change their password through a vertical list of three password inputs,
 * a confirm button and a forget-password link. The adapter reports each field's text by its row
 * title, and the confirm click runs isSubmitOk and, only if that passes, submit. Whether the
 * account already has a password is looked up in onCreate and decides whether the old password is
 * checked and sent. submit builds a signed request, shows a dialog while it runs, and closes the
 * screen only when the server reports success.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.ChangePasswordAdapter;
import com.caldalix.salesandmarket.data.bean.ChangePassword;
import com.caldalix.salesandmarket.data.net.model.UserInfoModel2;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.GetUserInfo2;
import com.caldalix.salesandmarket.util.myinterface.OnConfirmClickListener;
import com.caldalix.salesandmarket.util.myinterface.OnTextChangedListener;
import com.timmy.tdialog.TDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ChangePasswordActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private ChangePasswordAdapter mAdapter;
    private List<ChangePassword> mList = new ArrayList<>();
    /**
     * Set by the adapter's text listener and null until that field is first edited.
     */
    private String mOldPassword;
    private String mNewPassword;
    private String mConfirmPassword;
    private TDialog mTDialog;
    /**
     * Starts true, so the old password is required until the account lookup reports otherwise.
     */
    private boolean mIsHasPassword = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));

        findViews();
        setLayoutManagers();
        setAdapters();
        // Row titles double as keys: the text listener in setAdapters matches these exact strings,
        // so renaming a title here without changing that switch leaves the field's value unset.
        mList.add(new ChangePassword(ChangePassword.TYPE_INPUT, "旧密码",
                ChangePassword.INPUT_TYPE_TEXT_PASSWORD));
        mList.add(new ChangePassword(ChangePassword.TYPE_INPUT, "新密码",
                ChangePassword.INPUT_TYPE_TEXT_PASSWORD));
        mList.add(new ChangePassword(ChangePassword.TYPE_INPUT, "确认密码",
                ChangePassword.INPUT_TYPE_TEXT_PASSWORD));
        mList.add(new ChangePassword(ChangePassword.TYPE_BUTTON, "确 认",
                ChangePassword.INPUT_TYPE_TEXT_PASSWORD));
        mList.add(new ChangePassword(ChangePassword.TYPE_TEXT, "忘记密码？",
                ChangePassword.INPUT_TYPE_TEXT_PASSWORD));
        // The adapter was built around this same list instance, so the rows added after
        // setAdapters show up once it is notified.
        mAdapter.notifyDataSetChanged();

        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);

        // 获取是否设置过密码
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final int uid = pref.getInt("user_id", 0);
        Utility.getUserInfo2(uid, new GetUserInfo2() {
            @Override
            public void getUserInfo(UserInfoModel2 model) {
                // A null model or an isHasPassword of 0 or less means no password is set, which
                // later skips both old-password checks and sends an empty oldPwd.
                mIsHasPassword = model != null && model.isHasPassword > 0;
            }
        });
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new ChangePasswordAdapter(mList);
        mAdapter.setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text, String title) {
                // Rows with other titles, such as the button and link rows, are ignored.
                switch (title) {
                    case "旧密码":
                        mOldPassword = text;
                        break;
                    case "新密码":
                        mNewPassword = text;
                        break;
                    case "确认密码":
                        mConfirmPassword = text;
                        break;
                }
            }
        });
        mAdapter.setOnConfirmClickListener(new OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                if (isSubmitOk()) {
                    submit();
                }
            }
        });
        mAdapter.setOnForgetClickListener(new ChangePasswordAdapter.OnForgetClickListener() {
            @Override
            public void onForgetClick() {
                Intent intent = new Intent(ChangePasswordActivity.this,
                        ForgetPasswordActivity.class);
                startActivity(intent);
                // Finishing here keeps this screen from being on the back stack behind the
                // forget-password screen.
                ChangePasswordActivity.this.finish();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private boolean isSubmitOk() {
        // Checks run in a fixed order and stop at the first failure with a single toast; for
        // example old "abc", new "abc", confirm "abc" fails at the repeat check before the confirm
        // field is looked at.
        if (mIsHasPassword && TextUtils.isEmpty(mOldPassword)) {
            Toast.makeText(this, R.string.enter_old_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mNewPassword)) {
            Toast.makeText(this, R.string.enter_new_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mIsHasPassword && mNewPassword.equals(mOldPassword)) {
            Toast.makeText(this, "新密码与旧密码重复", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mConfirmPassword)) {
            Toast.makeText(this, R.string.enter_confirm_password, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        // Plain string equality, so case and spaces count: new "Ab1" with confirm "ab1" is
        // rejected.
        if (!mNewPassword.equals(mConfirmPassword)) {
            Toast.makeText(this, R.string.password_not_same,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void submit() {
        mTDialog.show();

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int uid = pref.getInt("user_id", 0);
        // Insertion order is kept so the sign is computed over the parameters in the same order
        // they are appended to the URL; the sign value itself is not in the map it signs.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String address = "http://203.0.113.10:80/api/account/updatePwd";
        address = StringUtil.addURLParam(address, "userId", uid + "");
        params.put("userId", uid + "");
        // Without an existing password an empty old password is sent, matching the skipped
        // validation.
        address = StringUtil.addURLParam(address, "oldPwd", mIsHasPassword ? mOldPassword : "");
        params.put("oldPwd", mIsHasPassword ? mOldPassword : "");
        address = StringUtil.addURLParam(address, "newPwd", mNewPassword);
        params.put("newPwd", mNewPassword);
        address = StringUtil.addURLParam(address, "confirmNewPwd", mConfirmPassword);
        params.put("confirmNewPwd", mConfirmPassword);
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(params));
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Views may only be touched on the UI thread, so the dialog is dismissed and the
                // generic failure toast shown there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        Toast.makeText(ChangePasswordActivity.this, "修改密码失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed before switching threads; a JSON parse error leaves
                // parsed null instead of propagating, and the final copy lets the Runnable capture
                // it.
                String responseText = response.body().string();
                BaseResult parsed = null;
                try {
                    parsed = new Gson().fromJson(responseText, BaseResult.class);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                final BaseResult baseResult = parsed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        // An unparseable reply gets the same generic failure toast as a network
                        // error.
                        if (baseResult == null) {
                            Toast.makeText(ChangePasswordActivity.this, "修改密码失败",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The server's message is shown whether or not the change worked; only a
                        // SUCCESS result closes the screen, otherwise the user stays to retry.
                        Toast.makeText(ChangePasswordActivity.this, baseResult.msg,
                                Toast.LENGTH_SHORT).show();
                        if (baseResult.result == ResponseResult.SUCCESS) {
                            ChangePasswordActivity.this.finish();
                        }
                    }
                });
            }
        });
    }
}
