/*
 * Lets a user view and edit four column settings (real name, ID number, question price and bank
 * card number), each shown as a fixed row in a list. onCreate builds the rows in a fixed order and
 * then loads the stored values from the server with getSpecialSetMsg. Tapping a row opens
 * ChangeUserInfoActivity with a request code. onActivityResult writes the returned value into the
 * matching field and row, then calls update, which sends all four fields in one signed request. A
 * failed save shows a message and reloads the stored values, so the rows return to what the server
 * holds.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.UserInfoAdapter;
import com.caldalix.salesandmarket.data.bean.UserInfo;
import com.caldalix.salesandmarket.data.net.model.ColumnSettingModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.ColumnSettingResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.ChangeUserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 专栏设置
 */
public class ColumnSettingActivity extends BaseActivity {

    private UserInfoAdapter mAdapter;
    private String mCardNo;// 银行卡号
    private String mIdentityNumber;// 身份证号
    /**
     * Defaults to 0.0, which update sends as "0.0" if the price was never loaded or edited.
     */
    private double mQuestionPrice;// 问答价格
    private String mRealName;// 真实姓名
    private RecyclerView mRecyclerView;
    private int mUserId;
    /**
     * Rows sit at fixed indexes: 0 real name, 1 ID number, 2 question price, 3 card number;
     * onActivityResult and getSpecialSetMsg address rows by these indexes.
     */
    private List<UserInfo> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_column_setting);
        // 0 when no user is stored; it is the userId sent in both the load and the save request.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        findViews();
        setLayoutManagers();
        setAdapters();

        // These titles must equal the case labels in setAdapters, since a row tap is dispatched by
        // its title text.
        mList.add(new UserInfo(UserInfo.TYPE_TEXT_INPUT, "真实姓名", "", "", false));
        mList.add(new UserInfo(UserInfo.TYPE_TEXT_INPUT, "身份证号", "", "", false));
        mList.add(new UserInfo(UserInfo.TYPE_TEXT_INPUT, "问答价格", "￥0.00", "", false));
        mList.add(new UserInfo(UserInfo.TYPE_TEXT_INPUT, "银行卡号", "", "", true));
        mAdapter.notifyDataSetChanged();

        // Called after the rows exist because its callback writes into mList by index.
        getSpecialSetMsg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the launches in setAdapters: 10 real name, 9 ID number, 11 price, 12
        // card number; a cancelled result changes nothing and saves nothing.
        switch (requestCode) {
            case 9:
                if (resultCode == RESULT_OK) {
                    mIdentityNumber = data.getStringExtra("my_data");
                    mList.get(1).setValue(mIdentityNumber);
                    mAdapter.notifyItemChanged(1);
                    // Each edit saves all four fields at once, not only the changed one.
                    update();
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    mRealName = data.getStringExtra("my_data");
                    mList.get(0).setValue(mRealName);
                    mAdapter.notifyItemChanged(0);
                    update();
                }
                break;
            case 11:
                if (resultCode == RESULT_OK) {
                    String price = data.getStringExtra("my_data");
                    // An unparsable price keeps the previous mQuestionPrice but still saves; for
                    // example "12.5" becomes 12.5 and shows as "￥12.5", while "abc" leaves the old
                    // value shown.
                    try {
                        mQuestionPrice = Double.parseDouble(price);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    mList.get(2).setValue("￥" + mQuestionPrice);
                    mAdapter.notifyItemChanged(2);
                    update();
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    mCardNo = data.getStringExtra("my_data");
                    mList.get(3).setValue(mCardNo);
                    mAdapter.notifyItemChanged(3);
                    update();
                }
                break;
            default:
                break;
        }
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_separator));
        mRecyclerView.addItemDecoration(decoration);
    }

    private void setAdapters() {
        mAdapter = new UserInfoAdapter(mList);
        mAdapter.setChangeUserInfo(new ChangeUserInfo() {
            @Override
            public void changeUserInfo(String title) {
                Intent intent;
                // Matches on the row title, so renaming a row in onCreate without changing these
                // labels makes its tap do nothing.
                switch (title) {
                    case "真实姓名":
                        intent = new Intent(ColumnSettingActivity.this, ChangeUserInfoActivity.class);
                        intent.putExtra("my_action", ChangeUserInfoActivity.ACTION_REAL_NAME);
                        // Null fields are passed as empty strings; the price is always passed as
                        // its double text, for example "0.0".
                        intent.putExtra("my_data", mRealName == null ? "" : mRealName);
                        startActivityForResult(intent, 10);
                        break;
                    case "身份证号":
                        intent = new Intent(ColumnSettingActivity.this, ChangeUserInfoActivity.class);
                        intent.putExtra("my_action", ChangeUserInfoActivity.ACTION_ID_CARD_NO);
                        intent.putExtra("my_data", mIdentityNumber == null ? "" : mIdentityNumber);
                        startActivityForResult(intent, 9);
                        break;
                    case "问答价格":
                        intent = new Intent(ColumnSettingActivity.this, ChangeUserInfoActivity.class);
                        intent.putExtra("my_action", ChangeUserInfoActivity.ACTION_ASK_PRICE);
                        intent.putExtra("my_data", "" + mQuestionPrice);
                        startActivityForResult(intent, 11);
                        break;
                    case "银行卡号":
                        intent = new Intent(ColumnSettingActivity.this, ChangeUserInfoActivity.class);
                        intent.putExtra("my_action", ChangeUserInfoActivity.ACTION_BANK_CARD_NO);
                        intent.putExtra("my_data", mCardNo == null ? "" : mCardNo);
                        startActivityForResult(intent, 12);
                        break;
                    default:
                        break;
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 获取专栏设置
     */
    private void getSpecialSetMsg() {
        // LinkedHashMap keeps the order in which parameters are put, and the sign is computed from
        // a map holding the same parameters as the URL.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/setting/getSpecialSetMsg", "userId",
                "" + mUserId);
        map.put("userId", "" + mUserId);
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(map));
        LogUtil.w("GET_COLUMN_SETTINGS", url);
        // OkHttp runs this callback off the main thread, so list and view changes are posted with
        // runOnUiThread; a network failure or a non-JSON body leaves the rows as they are.
        HttpUtil.sendOkHttpRequest(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    final ColumnSettingResult result = new Gson().fromJson(responseText, ColumnSettingResult.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success, each field and its row are filled by index and the whole
                            // list is redrawn; a success with null data changes nothing.
                            if (result.result == ResponseResult.SUCCESS) {
                                ColumnSettingModel model = result.data;
                                if (model != null) {
                                    mRealName = model.realname;
                                    mList.get(0).setValue(model.realname);
                                    mIdentityNumber = model.identitynumber;
                                    mList.get(1).setValue(model.identitynumber);
                                    mQuestionPrice = model.questionPrice;
                                    // The price is shown as "￥" plus the double, so 5 from the
                                    // server shows as "￥5.0".
                                    mList.get(2).setValue("￥" + model.questionPrice);
                                    mCardNo = model.cardNo;
                                    mList.get(3).setValue(model.cardNo);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(ColumnSettingActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 保存专栏设置
     */
    private void update() {
        // Every save sends all four values, with null text sent as empty and the price as its
        // double text, plus a sign computed from the same name-value pairs.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/setting/addSpecialSetMsg", "userId",
                "" + mUserId);
        map.put("userId", "" + mUserId);
        url = StringUtil.addURLParam(url, "realname", mRealName == null ? "" : mRealName);
        map.put("realname", mRealName == null ? "" : mRealName);
        url = StringUtil.addURLParam(url, "identitynumber", mIdentityNumber == null ? "" : mIdentityNumber);
        map.put("identitynumber", mIdentityNumber == null ? "" : mIdentityNumber);
        url = StringUtil.addURLParam(url, "questionPrice", "" + mQuestionPrice);
        map.put("questionPrice", "" + mQuestionPrice);
        url = StringUtil.addURLParam(url, "cardNo", mCardNo == null ? "" : mCardNo);
        map.put("cardNo", mCardNo == null ? "" : mCardNo);
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(map));
        // 地址中含身份证号和银行卡号，不写入日志
        LogUtil.w("SAVE_COLUMN_SETTINGS", "userId=" + mUserId);
        HttpUtil.sendOkHttpRequest(url, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onSaveFailed("保存失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                LogUtil.w("SAVE_result", responseText);
                // Default message for a non-JSON body, a parse error, or a failed result without a
                // usable msg field.
                String msg = "保存失败";
                try {
                    if (Utility.isJson(responseText)) {
                        JsonObject json = new Gson().fromJson(responseText, JsonObject.class);
                        // On SUCCESS the method returns quietly, since the rows already show the
                        // new value.
                        if (new Gson().fromJson(json, BaseResult.class).result == ResponseResult.SUCCESS) {
                            return;
                        }
                        if (json.has("msg") && !json.get("msg").isJsonNull()) {
                            msg = json.get("msg").getAsString();
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                onSaveFailed(msg);
            }
        });
    }

    /**
     * Both callers are network callbacks, so the toast and the reload run on the main thread;
     * reloading replaces the locally edited values with the server's.
     */
    private void onSaveFailed(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ColumnSettingActivity.this, msg, Toast.LENGTH_SHORT).show();
                getSpecialSetMsg();
            }
        });
    }
}
