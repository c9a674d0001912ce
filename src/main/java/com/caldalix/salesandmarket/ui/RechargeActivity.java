/*
 * Lets the user pick one of six fixed recharge amounts in a three-column grid and submit it. The
 * grid click marks exactly one DonateAmount as selected. On submit, setData copies the choice into
 * mAmount, isSubmitOk rejects a missing choice, and submit sends the user id, the price and a
 * signature computed over both. A success result carries a pay log id that is passed to
 * PayActivity; otherwise the server message, or a default text, is shown.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.DonateAmountAdapter;
import com.caldalix.salesandmarket.data.bean.DonateAmount;
import com.caldalix.salesandmarket.data.net.response.RechargeResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.timmy.tdialog.TDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private Button mBtnDonate;
    private DonateAmountAdapter mAdapter;
    private List<DonateAmount> mList = new ArrayList<>();
    /**
     * Chosen amount, set by a grid click or by setData; it stays null until the user picks one.
     */
    private DonateAmount mDonateAmount;
    /**
     * Amount sent to the server and to PayActivity; it keeps its old value if the chosen amount is
     * not positive.
     */
    private double mAmount;
    private TDialog mTDialog;
    /**
     * Read from the default preferences key user_id, and 0 when that key is absent.
     */
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // 读取用户ID
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = sp.getInt("user_id", 0);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        findViews();
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mList.add(new DonateAmount(10, false));
        mList.add(new DonateAmount(20, false));
        mList.add(new DonateAmount(50, false));
        mList.add(new DonateAmount(100, false));
        mList.add(new DonateAmount(200, false));
        mList.add(new DonateAmount(500, false));
        mAdapter = new DonateAmountAdapter(mList);
        mAdapter.setOnDonateAmountClickListener(new DonateActivity.OnDonateAmountClickListener() {
            @Override
            public void onDonateAmountClick(DonateAmount amount) {
                mDonateAmount = amount;
                for (DonateAmount a : mList) {
                    // Compared by identity, so only the clicked instance ends up selected and all
                    // the others are cleared before the whole grid is redrawn.
                    if (a == amount) {
                        a.setSelected(true);
                    } else {
                        a.setSelected(false);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        setListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_donate:
                // The selection is synced into mDonateAmount and mAmount before validation checks
                // it.
                setData();
                if (isSubmitOk()) {
                    submit();
                }
                break;
        }
    }

    private void findViews() {
        mRecyclerView = findViewById(R.id.recycler);
        mBtnDonate = findViewById(R.id.btn_donate);
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);
    }

    private void setListeners() {
        mBtnDonate.setOnClickListener(this);
    }

    private void setData() {
        // Takes the first selected entry; the click handler keeps at most one entry selected.
        for (DonateAmount a : mList) {
            if (a.isSelected()) {
                mDonateAmount = a;
                break;
            }
        }
        if (mDonateAmount != null && mDonateAmount.getAmount() > 0) {
            mAmount = mDonateAmount.getAmount();
        }
    }

    private boolean isSubmitOk() {
        if (mDonateAmount == null) {
            Toast.makeText(this, "请选择充值金额", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void submit() {
        mTDialog.show();
        // Keeps insertion order, userId then price, for the map the signature is computed from.
        LinkedHashMap<String,String> linkedHashMap=new LinkedHashMap<>();
        String url = "http://203.0.113.10:80/api/account/addMoney";
        url = StringUtil.addURLParam(url,"userId",""+mUserId);
        linkedHashMap.put("userId",""+mUserId);
        // mAmount is a double, so the price text carries a decimal, for example 50 becomes "50.0".
        // The same string goes into both the URL and the signed map, so they match.
        url = StringUtil.addURLParam(url,"price",""+mAmount);
        linkedHashMap.put("price",""+mAmount);
        // The signature is appended last and covers only the two entries put into the map.
        url = StringUtil.addURLParam(url,"sign", EncryptUtil.Md5Data(linkedHashMap));
        LogUtil.w("RECHARGE",url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                // Only a body that passes the JSON check is parsed and acted on.
                if (Utility.isJson(responseText)) {
                    final RechargeResult result =
                            new Gson().fromJson(responseText, RechargeResult.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialog.dismiss();
                            if (result.result == ResponseResult.SUCCESS) {
                                Intent intent = new Intent(RechargeActivity.this, PayActivity.class);
                                intent.putExtra("amount", mAmount);
                                intent.putExtra("entry", PayActivity.ENTRY_RECHARGE);
                                // result.data is forwarded as pay_log_id, and entry tells
                                // PayActivity that this is the recharge flow.
                                intent.putExtra("pay_log_id", result.data);
                                startActivity(intent);
                            } else {
                                String msg = result.msg;
                                if (TextUtils.isEmpty(msg)) {
                                    // Fallback text when the server returns no message.
                                    msg = "充值失败";
                                }
                                Toast.makeText(RechargeActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }
        });
    }
}
