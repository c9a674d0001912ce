/*
 * Shows a column author's workbench: avatar, nickname, and counts of works, lives, this month's
 * income and total income, fetched from the server for writers only. onCreate reads the stored
 * user id and type and binds the views. setListeners then labels the certify text by user type,
 * and only ordinary users can tap it to open CertifyActivity. For writers, refresh sends one
 * signed request and shows a loading dialog until a callback dismisses it. Each callback outcome
 * posts its view work through runOnUiThread.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.model.WorkbenchModel;
import com.caldalix.salesandmarket.data.net.response.WorkbenchResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.constant.UserType;
import com.timmy.tdialog.TDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ColumnWorkbenchActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTxtCertify;
    private int mUserId;
    private int mUserType;
    private TextView mTxtLiveCount;
    private TextView mTxtMonthIncome;
    private TextView mTxtTotalIncome;
    private TextView mTxtWorksCount;
    /**
     * Loading dialog created in findViews. refresh shows it, and every callback path (failure,
     * success, non-JSON body) dismisses it.
     */
    private TDialog mTDialog;
    private CircleImageView mImgAvatar;
    /**
     * Shared Glide options, so the default avatar drawable appears while the real avatar loads.
     */
    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.avatar_default);
    private TextView mTxtUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_workbench);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Both values are read once here. A missing user_id gives 0, and a missing user_type
        // counts as ordinary.
        mUserId = pref.getInt("user_id", 0);
        mUserType = pref.getInt("user_type", UserType.ORDINARY);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        // findViews must run before setListeners and refresh, because they use mTxtCertify and
        // mTDialog.
        findViews();
        setListeners();

        // Other user types never send a request, so the counters keep their layout text.
        if (mUserType == UserType.WRITER) {
            refresh();
        }
    }

    private void findViews() {
        mImgAvatar = findViewById(R.id.img_avatar);
        mTxtUserName = findViewById(R.id.txt_user_name);
        mTxtCertify = findViewById(R.id.txt_certify);
        mTxtLiveCount = findViewById(R.id.txt_watch_count);
        mTxtMonthIncome = findViewById(R.id.txt_begin_after_verify_1);
        mTxtTotalIncome = findViewById(R.id.txt_begin_after_verify_2);
        mTxtWorksCount = findViewById(R.id.txt_question_count);
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), true);
    }

    private void setListeners() {
        // An ORDINARY user gets a clickable go-certify label, and a WRITER a plain certified one.
        // Any other type keeps the layout's text and gets no listener, so onClick never fires for
        // it.
        switch (mUserType) {
            case UserType.ORDINARY:
                mTxtCertify.setText(R.string.go_certify);
                mTxtCertify.setOnClickListener(this);
                break;
            case UserType.WRITER:
                mTxtCertify.setText(R.string.certified);
                break;
            default:
                break;
        }
    }

    private void refresh() {
        mTDialog.show();

        // LinkedHashMap keeps insertion order, so the map used for signing lists parameters in the
        // order they were appended to the URL. The sign is added to the URL only, never to the
        // map.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        String url = StringUtil.addURLParam("http://203.0.113.1:80/api/teacher/specialColumnApply", "userId", "" + mUserId);
        map.put("userId", "" + mUserId);

        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(map));

        LogUtil.w("WORKBENCH_INFO", url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        Toast.makeText(ColumnWorkbenchActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    final WorkbenchResult result = new Gson().fromJson(responseText, WorkbenchResult.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialog.dismiss();
                            // SUCCESS fills the views, and any other code, including 0, shows the
                            // server's msg. SUCCESS cannot equal 0, or the two case labels would
                            // not compile.
                            switch (result.result) {
                                case ResponseResult.SUCCESS:
                                    WorkbenchModel data = result.data;
                                    // A success without data only dismisses the dialog and leaves
                                    // the views unchanged.
                                    if (data != null) {
                                        // The response can arrive after the activity is destroyed.
                                        // The avatar load is then skipped, but the text views are
                                        // still set.
                                        if (! isDestroyed()) {
                                            // Concatenating with an empty string turns a null
                                            // userUrl into the text null instead of passing null
                                            // to Glide.
                                            Glide.with(ColumnWorkbenchActivity.this).load("" + data.userUrl)
                                                    .apply(mRequestOptions).into(mImgAvatar);
                                        }
                                        mTxtUserName.setText(data.nickName);
                                        // Concatenating with an empty string renders each field as
                                        // text. It also keeps numbers from reaching setText(int),
                                        // which would treat them as a resource id.
                                        mTxtWorksCount.setText("" + data.worksCount);
                                        mTxtLiveCount.setText("" + data.liveCount);
                                        mTxtMonthIncome.setText("" + data.mothNowPrice);
                                        mTxtTotalIncome.setText("" + data.sumMoney);
                                    }
                                    break;
                                case 0:
                                default:
                                    Toast.makeText(ColumnWorkbenchActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialog.dismiss();
                            Toast.makeText(ColumnWorkbenchActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the certify label registers this listener, and only for ordinary users.
        switch (v.getId()) {
            case R.id.txt_certify:
                startActivity(new Intent(this, CertifyActivity.class));
                break;
            default:
                break;
        }

    }

}
