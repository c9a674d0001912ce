/*
 * Lets the user pick a donation amount from a fixed grid or type a custom one, add a comment, and
 * submit a signed request that creates a reward record for a recipient whose id comes from the
 * launching intent. The adapter's click listener marks only the clicked entry selected and shows
 * the custom amount field only for the 0 entry. On the donate click, setData copies the selection,
 * amount and comment into fields, isSubmitOk validates them, and submit sends the request while a
 * dialog is shown. On success, the pay log id from the response is passed with the amount and
 * recipient to PayActivity.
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
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.DonateAmountAdapter;
import com.caldalix.salesandmarket.data.bean.DonateAmount;
import com.caldalix.salesandmarket.data.net.response.DonateResult;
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

public class DonateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the recipient id; a missing id becomes 0, which isSubmitOk rejects.
     */
    public static final String DONATEE_ID = "donatee_id";
    private RecyclerView mRecyclerView;
    private EditText mInputAmount;
    private EditText mInputComment;
    private Button mBtnDonate;

    private DonateAmountAdapter mAdapter;
    private List<DonateAmount> mList = new ArrayList<>();

    /**
     * Last selected grid entry; it stays null until the user picks one, and isSubmitOk checks for
     * that.
     */
    private DonateAmount mDonateAmount;
    private TDialog mTDialog;
    private int mDonateeId;
    private double mAmount;
    private String mComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);

        Intent intent = getIntent();
        mDonateeId = intent.getIntExtra(DONATEE_ID, 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();

        // Three columns, so the six entries below form two rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mList.add(new DonateAmount(1, false));
        mList.add(new DonateAmount(5, false));
        mList.add(new DonateAmount(10, false));
        mList.add(new DonateAmount(15, false));
        mList.add(new DonateAmount(20, false));
        // an amount of 0 stands for a custom amount typed by the user
        mList.add(new DonateAmount(0, false));
        mAdapter = new DonateAmountAdapter(mList);
        mAdapter.setOnDonateAmountClickListener(new OnDonateAmountClickListener() {
            @Override
            public void onDonateAmountClick(DonateAmount donateAmount) {
                mDonateAmount = donateAmount;

                for (DonateAmount amount : mList) {
                    // Compares by reference, so only the exact instance passed in gets selected,
                    // even if another entry holds the same amount.
                    if (amount == donateAmount) {
                        amount.setSelected(true);
                    } else {
                        amount.setSelected(false);
                    }
                }
                // Redraws the whole grid because the entry selected before may be anywhere in the
                // list.
                mAdapter.notifyDataSetChanged();

                // INVISIBLE keeps the input's space in the layout, so the grid does not shift when
                // a fixed amount is chosen; the 0 entry makes it visible.
                mInputAmount.setVisibility(donateAmount.getAmount() > 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        setListeners();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_donate) {
            // setData must run before isSubmitOk, because the checks read the fields setData
            // fills.
            setData();

            if (isSubmitOk()) {
                submit();
            }
        }
    }

    private void findViews() {
        mRecyclerView = findViewById(R.id.recycler);
        mInputAmount = findViewById(R.id.input_amount);
        mInputComment = findViewById(R.id.input_comment);
        mBtnDonate = findViewById(R.id.btn_donate);

        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);
    }

    private void setListeners() {
        mBtnDonate.setOnClickListener(this);
    }

    private void setData() {
        // Takes the first selected entry; if none is selected, mDonateAmount keeps its earlier
        // value, which is null if nothing was ever clicked.
        for (DonateAmount amount : mList) {
            if (amount.isSelected()) {
                mDonateAmount = amount;
                break;
            }
        }
        if (mDonateAmount != null) {
            if (mDonateAmount.getAmount() > 0) {
                mAmount = mDonateAmount.getAmount();
            } else {
                // For the custom entry the typed text is parsed. If parsing fails, the exception
                // is caught and mAmount is left unchanged, which is 0 on a first attempt and is
                // rejected by the minimum check.
                try {
                    mAmount = Double.parseDouble(mInputAmount.getText().toString().trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }

        mComment = mInputComment.getText().toString();
    }

    /**
     * Stops at the first failed check, with a toast, in this order: an amount entry chosen, a
     * positive recipient id, an amount of at least 1, a non-empty comment. For example, the custom
     * entry with 0.5 typed gives mAmount 0.5 and fails the third check.
     */
    private boolean isSubmitOk() {
        if (mDonateAmount == null) {
            Toast.makeText(this, "请选择打赏金额", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mDonateeId <= 0) {
            Toast.makeText(this, "没有选中被打赏人", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mAmount < 1) {
            Toast.makeText(this, R.string.amount_no_less_than_one, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(mComment)) {
            Toast.makeText(this, "请评价", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void submit() {
        mTDialog.show();
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        int userId = preferences.getInt("user_id", 0);
        // Each parameter goes into the query and the map in the same order. The sign value is an
        // MD5 over the map and is appended last without being added to the map. money comes from a
        // double, so picking 5 sends "5.0" in both the URL and the signed map.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String url = "http://203.0.113.10:80/api/account/getReardlog";
        url = StringUtil.addURLParam(url, "userId", userId + "");
        params.put("userId", userId + "");
        url = StringUtil.addURLParam(url, "contentId", mDonateeId + "");
        params.put("contentId", mDonateeId + "");
        url = StringUtil.addURLParam(url, "money", mAmount + "");
        params.put("money", mAmount + "");
        url = StringUtil.addURLParam(url, "rewardMsg", mComment);
        params.put("rewardMsg", mComment);
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(params));
        LogUtil.w("DONATE", url);
        // OkHttp calls back off the main thread, so the dialog and other UI work go through
        // runOnUiThread.
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // On a network failure the dialog is only dismissed and no message is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string; a response that is not JSON is not parsed
                // or handled further.
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    // Declared final so the Runnable below can read it.
                    final DonateResult result = new Gson().fromJson(responseText, DonateResult.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialog.dismiss();
                            if (result.result == ResponseResult.SUCCESS) {
                                Intent intent = new Intent(DonateActivity.this, PayActivity.class);
                                intent.putExtra("amount", mAmount);
                                intent.putExtra("entry", PayActivity.ENTRY_DONATE);
                                intent.putExtra("teacher_id", mDonateeId);
                                // The pay log id arrives as a string; if it does not parse, 0 is
                                // passed on.
                                int payLogId = 0;
                                try {
                                    payLogId = Integer.parseInt(result.paylogId);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                intent.putExtra("pay_log_id", payLogId);
                                startActivity(intent);
                            } else {
                                Toast.makeText(DonateActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Callback the adapter calls with the tapped entry; onCreate sets it.
     */
    public interface OnDonateAmountClickListener {
        void onDonateAmountClick(DonateAmount donateAmount);
    }
}
