/*
 * Fills a form from the address passed in, checks it and sends it as query parameters on a signed
 * URL; the server's answer decides whether the screen closes. onCreate prefills the fields in edit
 * mode and the save button runs save. save hands the request to HttpUtil, and its callback returns
 * to the UI thread to show the server's message.
 */
package com.caldalix.salesandmarket.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.SelectAddress;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.RegexUtils;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 新增/编辑收货地址：add_or_edit为0新增，为1编辑edit_address；保存成功后RESULT_OK返回
 */
public class EditAddressActivity extends BaseActivity {

    private SelectAddress mAddress;
    private EditText mInputName;
    private EditText mInputPhone;
    private EditText mInputProvince;
    private EditText mInputCity;
    private EditText mInputCounty;
    private EditText mInputDetail;
    private CheckBox mCbDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));

        mInputName = findViewById(R.id.input_name);
        mInputPhone = findViewById(R.id.input_phone);
        mInputProvince = findViewById(R.id.input_province);
        mInputCity = findViewById(R.id.input_city);
        mInputCounty = findViewById(R.id.input_county);
        mInputDetail = findViewById(R.id.input_detail);
        mCbDefault = findViewById(R.id.cb_default);
        Button btnSave = findViewById(R.id.btn_save);

        // Any value other than 1, including a missing extra, means add mode.
        boolean isEdit = getIntent().getIntExtra("add_or_edit", 0) == 1;
        ((TextView) findViewById(R.id.toolbar_title)).setText(isEdit ? "编辑地址" : "新增地址");
        if (isEdit) {
            mAddress = getIntent().getParcelableExtra("edit_address");
        }
        // In edit mode without a parcelable address this stays null, so the form starts empty and
        // save sends no Id.
        if (mAddress != null) {
            String province = mAddress.getProvince() == null ? "" : mAddress.getProvince();
            String city = mAddress.getCity() == null ? "" : mAddress.getCity();
            String county = mAddress.getCounty() == null ? "" : mAddress.getCounty();
            String detail = mAddress.getAddress();
            String prefix = province + city + county;
            // The stored address may already begin with province, city and county, so that prefix
            // is cut off to avoid showing it twice. For example, province "P", city "C", county
            // "D" and address "PCDNo. 5" leave "No. 5" in the detail field; an address without the
            // prefix is shown whole.
            if (detail != null && detail.startsWith(prefix)) {
                detail = detail.substring(prefix.length());
            }
            mInputName.setText(mAddress.getName());
            mInputPhone.setText(mAddress.getPhone());
            mInputProvince.setText(province);
            mInputCity.setText(city);
            mInputCounty.setText(county);
            mInputDetail.setText(detail);
            mCbDefault.setChecked(mAddress.isDefault());
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void save() {
        String name = mInputName.getText().toString().trim();
        String phone = mInputPhone.getText().toString().trim();
        String province = mInputProvince.getText().toString().trim();
        String city = mInputCity.getText().toString().trim();
        String county = mInputCounty.getText().toString().trim();
        String detail = mInputDetail.getText().toString().trim();
        // County is not required, and phone is checked on its own below; every value is trimmed
        // first, so input made only of whitespace counts as empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(province) || TextUtils.isEmpty(city)
                || TextUtils.isEmpty(detail)) {
            Toast.makeText(this, "请填写完整的收货地址", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first failing check shows a toast, and nothing is sent until both checks pass.
        if (!RegexUtils.isMobileSimple(phone)) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap<>();
        // Falls back to 0 when no user id has been stored.
        paramsMap.put("userId", sp.getInt("user_id", 0) + "");
        if (mAddress != null) {
            // The Id parameter is present only when an existing address was passed in.
            paramsMap.put("Id", mAddress.getId() + "");
        }
        paramsMap.put("receiver", name);
        paramsMap.put("phone", phone);
        paramsMap.put("province", province);
        paramsMap.put("city", city);
        paramsMap.put("county", county);
        paramsMap.put("detailedAddress", detail);
        paramsMap.put("isDefault", mCbDefault.isChecked() ? "1" : "0");
        String url = "http://203.0.113.10:80/api/account/addAddress";
        // LinkedHashMap keeps insertion order, so the parameters appear in the query in the order
        // they were put; the same map is then handed to addSignPara.
        for (String key : paramsMap.keySet()) {
            url = StringUtil.addURLParam(url, key, paramsMap.get(key));
        }
        url = EncryptUtil.addSignPara(url, paramsMap);

        LogUtil.w("saveAddress", url);
        // The callbacks may arrive off the UI thread, so each toast and finish is posted with
        // runOnUiThread.
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EditAddressActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BaseResult parsed;
                try {
                    // A body that is not valid JSON leaves parsed null, and Gson also returns null
                    // for an empty body; both are reported like a network error.
                    parsed = new Gson().fromJson(response.body().string(), BaseResult.class);
                } catch (JsonParseException e) {
                    parsed = null;
                }
                // Copied to a final local so the runnable can read it.
                final BaseResult result = parsed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            Toast.makeText(EditAddressActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The server's message is shown whatever the result. Only
                        // ResponseResult.SUCCESS sets RESULT_OK and closes the screen; otherwise
                        // the user stays on the form and can try again.
                        Toast.makeText(EditAddressActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                        if (result.result == ResponseResult.SUCCESS) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        });
    }
}
