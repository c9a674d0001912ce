/*
 * Shows the amount due for an existing payment log, lets the user pick a payment method, and
 * confirms payment with the server. onCreate reads the order data from the Intent. A pay log id of
 * 0 skips straight to handlePaymentResult; otherwise getPayment loads the methods, and its
 * UI-thread success step calls getBalance to fill in the balance row. The button runs submit2,
 * which sends the chosen method and then branches on its payment type: balance completes at once,
 * WeChat completes through the mWXPayReceiver broadcast, and Alipay completes through mHandler.
 * Each success path ends in handlePaymentResult, which uses mEntry to decide which broadcast to
 * send and where to go next.
 */
package com.caldalix.salesandmarket.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.BuyGiftAdapter2;
import com.caldalix.salesandmarket.data.adapter.PaymentAdapter;
import com.caldalix.salesandmarket.data.bean.Coupon;
import com.caldalix.salesandmarket.data.bean.Payment;
import com.caldalix.salesandmarket.data.net.model.PayResultModel;
import com.caldalix.salesandmarket.data.net.model.PayResultModelWrapper;
import com.caldalix.salesandmarket.data.net.model.UserInfoModel2;
import com.caldalix.salesandmarket.data.net.response.PayResult;
import com.caldalix.salesandmarket.data.net.response.PaymentResult;
import com.caldalix.salesandmarket.data.net.response.UserInfoResult2;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.Pay2Result;
import com.caldalix.salesandmarket.util.constant.ProductType;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnPaymentClickListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.list.TListDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in onCreate; callers must use these exact strings.
     */
    public static final String AMOUNT = "amount";
    public static final String PAY_LOG_ID = "pay_log_id";
    public static final String ORDER_ID = "order_id";
    public static final String ENTRY = "entry";
    public static final String PRODUCT_TYPE = "PRODUCT_TYPE";
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String PRODUCT_IMG_URL = "PRODUCT_IMG_URL";
    public static final String PRODUCT_NAME = "PRODUCT_NAME";
    /**
     * Values for the ENTRY extra; handleBack and handlePaymentResult switch on them to choose
     * navigation and broadcasts.
     */
    public static final int ENTRY_ORDER_LIST = 1;
    public static final int ENTRY_CONFIRM_ORDER = 2;
    public static final int ENTRY_CONFIRM_ORDER2 = 11;
    public static final int ENTRY_CONFIRM_ORDER3 = 12;
    public static final int ENTRY_SHOP_PRODUCT = 13;
    public static final int ENTRY_ASK = 3;
    public static final int ENTRY_ASK_2 = 4;
    public static final int ENTRY_ASK_3 = 5;
    public static final int ENTRY_ASK_4 = 7;
    public static final int ENTRY_ASK_5 = 9;
    public static final int ENTRY_DONATE = 6;
    public static final int ENTRY_RECHARGE = 8;
    public static final int ENTRY_COURSE_DETAIL_SUBSCRIBE = 10;
    public static final String TEACHER_ID = "teacher_id";
    private List<Payment> mList;
    private PaymentAdapter mAdapter;
    private TextView mTxtAmount;
    private ConstraintLayout mConstraintCoupon;
    private TextView mTxtValueCoupon;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerCourseMaizeng;
    private Button mBtn;
    private BuyGiftAdapter2 mBuyGiftAdapter;
    /**
     * Amount due, used only for display; what is charged is decided server-side by the pay log id.
     */
    private double mAmount;
    private Payment mPayment;
    /**
     * Becomes true only after a row is tapped; isSubmitOk checks it, so mPayment and
     * mPaymentMethodId are set whenever submit2 runs.
     */
    private boolean mIsPaymentMethodSelected;
    private int mOrderId;
    private int mPayLogId;
    private TDialog mTDialog;
    private AlertDialog mAlertDialog;
    /**
     * Sent as the paytype parameter. It starts at 1, but submission is blocked until a tap
     * overwrites it with the selected Payment's id.
     */
    private int mPaymentMethodId;
    private BroadcastReceiver mWXPayReceiver;
    private int mEntry;
    private int mTeacherId;
    private List<Coupon> mCouponList;
    private Coupon mCoupon;
    private int mProductType;
    private int mProductId;
    private String mProductImgUrl;
    private String mProductName;
    private TListDialog mTListDialogCoupon;

    /**
     * A Handler made with no Looper argument binds to the thread that creates it, which here is
     * the main thread, so handleMessage can touch the UI.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map that PayTask.payV2 returned on the worker thread started
                    // in submit2.
                    Pay2Result payResult = new Pay2Result((Map<String, String>) msg.obj);
                    final String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Alipay success joins the same completion path as balance and WeChat
                        // payments.
                        handlePaymentResult();
                    } else {
                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Nothing posts this code in the shown code; it is accepted and ignored.
                case SDK_AUTH_FLAG: {
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Message code the Alipay worker thread uses to hand its result to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initActionBar();
        mList = new ArrayList<>();
        mCouponList = new ArrayList<>();
        // Default method id, replaced once the user picks a row.
        mPaymentMethodId = 1;
        Intent intent = getIntent();
        mAmount = intent.getDoubleExtra(AMOUNT, 0);
        // Defaults to -1 when the extra is missing, so an absent id is not mistaken for the 0 that
        // means nothing to pay.
        mPayLogId = intent.getIntExtra(PAY_LOG_ID, -1);
        // A missing entry value is treated as coming from the order list.
        mEntry = intent.getIntExtra(ENTRY, ENTRY_ORDER_LIST);
        mTeacherId = intent.getIntExtra(TEACHER_ID, 0);
        mProductType = intent.getIntExtra(PRODUCT_TYPE, 0);
        mProductId = intent.getIntExtra(PRODUCT_ID, 0);
        mProductImgUrl = intent.getStringExtra(PRODUCT_IMG_URL);
        mProductName = intent.getStringExtra(PRODUCT_NAME);
        // In this branch no views are bound and mAlertDialog stays null, so back navigation skips
        // the confirmation dialog and the receiver is never registered.
        if (mPayLogId == 0) {//是否需要支付
            Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show();
            handlePaymentResult();
        } else {
            findViews();
            // Always shows two decimals, e.g. 12.5 becomes "￥12.50" and 3 becomes "￥3.00".
            mTxtAmount.setText("￥" + new DecimalFormat("0.00").format(mAmount));
            // The coupon row stays in its layout state unless the product is on-demand or
            // streaming.
            if (mProductType == ProductType.ON_DEMAND || mProductType == ProductType.STREAMING) {
                mConstraintCoupon.setVisibility(View.VISIBLE);
            }
            setLayoutManagers();
            setAdapters();
            // Asynchronous; the list stays empty until the response arrives, and the balance
            // request follows from inside it.
            getPayment();
            setListeners();

            // The outcome of a WeChat payment does not come back through submit2; it arrives later
            // as a local broadcast with this action.
            mWXPayReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    handlePaymentResult();
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.caldalix.salesandmarket.WX_PAY_SUCCESS");
            // Registered only on the paying path; onDestroy unregisters it.
            LocalBroadcastManager.getInstance(this).registerReceiver(mWXPayReceiver, intentFilter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.constraint_coupon:
                if (mTListDialogCoupon != null) {
                    // Shown only if the coupon dialog has been created; otherwise tapping the row
                    // does nothing.
                    mTListDialogCoupon.show();
                }
                break;
            case R.id.btn:
                // Blocks submission until a payment method has been chosen.
                if (isSubmitOk()) {
                    // The pay log id from the Intent is sent as a decimal string.
                    submit2(mPayLogId + "");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // mAlertDialog is null when no payment was needed, so back behaves normally in that case.
        if (mAlertDialog == null) {
            super.onBackPressed();
            return;
        }
        // While a payment is pending, back asks for confirmation; only the dialog's positive
        // button leaves, through handleBack.
        mAlertDialog.show();
    }

    private void initActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow goes through onBackPressed, so it gets the same confirmation
        // dialog as the hardware back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Chooses where abandoning payment leads, based on the screen that opened this one.
     */
    private void handleBack() {
        switch (mEntry) {
            case ENTRY_CONFIRM_ORDER:
                // The cart is refreshed by broadcast before CartActivity is opened, and this
                // screen finishes.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.caldalix.salesandmarket.REFRESH_CART"));
                Intent intent = new Intent(this, CartActivity.class);
                intent.putExtra("is_home", false);
                startActivity(intent);
                finish();
                break;
            case ENTRY_CONFIRM_ORDER2:
                // Opens Index but does not call finish, so this activity stays on the back stack.
                startActivity(new Intent(this, Index.class));
                break;
            default:
                finish();
                break;
        }
    }

    private void findViews() {
        mTxtAmount = findViewById(R.id.txt_amount);
        mRecyclerCourseMaizeng = findViewById(R.id.recycler_course_maizeng);
        mRecyclerView = findViewById(R.id.recycler);
        mConstraintCoupon = findViewById(R.id.constraint_coupon);
        mTxtValueCoupon = findViewById(R.id.txt_value_coupon);
        mBtn = findViewById(R.id.btn);
        // Dialog shown while submit2's request is in flight and dismissed on every response path.
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);
        // Built only on the paying path; its positive button abandons payment through handleBack,
        // and its negative button has no listener, so it just closes the dialog.
        mAlertDialog = new AlertDialog.Builder(this)
                .setMessage("支付尚未完成，您确定要退出吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleBack();
                    }
                })
                .setNegativeButton("继续支付", null).create();
    }

    /**
     * Both lists scroll vertically and use the same separator drawable between rows.
     */
    private void setLayoutManagers() {
        mRecyclerCourseMaizeng.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decorationMaizeng = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decorationMaizeng.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_separator));
        mRecyclerCourseMaizeng.addItemDecoration(decorationMaizeng);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_separator));
        mRecyclerView.addItemDecoration(decoration);
    }

    private void setAdapters() {
        // The gift adapter is attached with no data; nothing here fills it.
        mBuyGiftAdapter = new BuyGiftAdapter2();
        mRecyclerCourseMaizeng.setAdapter(mBuyGiftAdapter);
        // The adapter shares mList, so any change to mList must be followed by a notify call for
        // rows to update.
        mAdapter = new PaymentAdapter(mList);
        mAdapter.setOnPaymentClickListener(new OnPaymentClickListener() {
            @Override
            public void onPaymentClick(Payment payment) {
                // Single choice by reference: the tapped object is checked and every other row is
                // unchecked. With three methods, tapping the second checks only that row and makes
                // its id the paytype.
                for (Payment item :
                        mList) {
                    if (item == payment) {
                        item.setChecked(true);
                        mIsPaymentMethodSelected = true;
                        mPaymentMethodId = item.getId();
                        mPayment = payment;
                    } else {
                        item.setChecked(false);
                    }
                }
                // A full refresh is needed because up to two rows change check state.
                mAdapter.notifyDataSetChanged();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mConstraintCoupon.setOnClickListener(this);
        mBtn.setOnClickListener(this);
    }

    private void getPayment() {
        // Each parameter is added to both the URL and this map in the same order, and
        // LinkedHashMap keeps that insertion order, so the signature covers exactly the query
        // values sent.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String address = "http://203.0.113.10:80/api/setting/getPayMethods";
        address = StringUtil.addURLParam(address, "page", "1");
        map.put("page", "1");
        address = StringUtil.addURLParam(address, "pageSize", "10");
        map.put("pageSize", "10");
        address = StringUtil.addURLParam(address, "platformType", 4 + "");
        map.put("platformType", 4 + "");
        String sign = EncryptUtil.Md5Data(map);
        // The sign is appended last and is not part of the map it was computed from.
        address = StringUtil.addURLParam(address, "sign", sign);
        LogUtil.w("PAYMENT_METHODS", address);
        // OkHttp calls these callbacks on a background thread, so every UI change is posted with
        // runOnUiThread.
        HttpUtil.sendOkHttpRequest(address, new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PayActivity.this, "获取支付方式失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A body that is not JSON, or a result other than SUCCESS, is dropped with no
                // message; only a network failure shows a toast.
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    PaymentResult result = new Gson().fromJson(responseText, PaymentResult.class);
                    if (result.result == ResponseResult.SUCCESS) {
                        final List<Payment> payments = new ArrayList<>();
                        // For recharges the mapper gets true and the "余额" label; all other entries
                        // pass false and an empty string.
                        if (mEntry == ENTRY_RECHARGE) {
                            payments.addAll(DataMapper.payments(result.data, true, "余额"));
                        } else {
                            payments.addAll(DataMapper.payments(result.data, false, ""));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list is replaced on the UI thread so the adapter never sees
                                // a partly updated mList.
                                mList.clear();
                                mList.addAll(payments);
                                mAdapter.notifyDataSetChanged();
                                // Called only after mList holds the methods, because getBalance
                                // searches mList for the balance row.
                                getBalance();
                            }
                        });
                    }
                }
            }
        });
    }

    private void getBalance() {
        //获取用户id
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PayActivity.this);
        // Falls back to user id 0 when none is stored, and the request is still sent.
        int user_id = sp.getInt("user_id", 0);

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String address = "http://203.0.113.10:80/api/account/getUserMsg";
        address = StringUtil.addURLParam(address, "userId", user_id + "");
        map.put("userId", user_id + "");
        String sign = EncryptUtil.Md5Data(map);
        address = StringUtil.addURLParam(address, "sign", sign);
        LogUtil.w("USER_INFO2", address);
        HttpUtil.sendOkHttpRequest(address, new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Failure is only logged; the balance row keeps whatever amount it already had.
                e.printStackTrace();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    UserInfoResult2 result = new Gson().fromJson(responseText, UserInfoResult2.class);
                    if (result.result == ResponseResult.SUCCESS) {
                        UserInfoModel2 model = result.data;
                        for (Payment payment : mList) {
                            // Only the first method with payment type 1 gets the balance, and the
                            // loop then stops.
                            if (payment.getPaymentType() == 1) {
                                payment.setAmount(model.balance);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The amount is written in the callback thread, and only
                                        // the redraw runs on the UI thread.
                                        mAdapter.notifyDataSetChanged();
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Only checks that a method was chosen; the amount and coupon are not validated here.
     */
    private boolean isSubmitOk() {
        if (!mIsPaymentMethodSelected) {
            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void submit2(String payLogId) {
        // Shown before the request is sent; each branch below dismisses it.
        mTDialog.show();
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Parameters are signed the same way as in getPayment: they are mirrored into the ordered
        // map, and the sign is appended last.
        String address = "http://203.0.113.10:80/api/ondemand/confirmPay";
        address = StringUtil.addURLParam(address, "paylogId", payLogId);
        map.put("paylogId", payLogId);
        address = StringUtil.addURLParam(address, "paytype", mPaymentMethodId + "");
        map.put("paytype", mPaymentMethodId + "");
        String sign = EncryptUtil.Md5Data(map);
        address = StringUtil.addURLParam(address, "sign", sign);
        LogUtil.w("PAY", address);
        HttpUtil.sendOkHttpRequest(address, new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseText = response.body().string();
                LogUtil.w("PAY result", responseText);
                if (Utility.isJson(responseText)) {
                    // The result is parsed off the UI thread; only dismissal and branching happen
                    // in the posted runnable.
                    final PayResult result = new Gson().fromJson(responseText, PayResult.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialog.dismiss();
                            final PayResultModelWrapper modelWrapper = result.data;
                            // With SUCCESS but no data, only the dialog is dismissed and nothing
                            // else happens.
                            if (result.result == ResponseResult.SUCCESS) {
                                if (modelWrapper != null) {
                                    Toast.makeText(PayActivity.this, modelWrapper.msg, Toast.LENGTH_SHORT).show();
                                    // mPayment is non-null here because isSubmitOk required a
                                    // tapped row before submit2 could run.
                                    switch (mPayment.getPaymentType()) {
                                        case 1://余额支付
                                            handlePaymentResult();
                                            break;
                                        case 2://微信支付
                                            final PayResultModel payResult = modelWrapper.payResult;
                                            // The return statements here leave only this UI
                                            // runnable; the user stays on the page and can try
                                            // again.
                                            if (payResult == null) {
                                                Toast.makeText(PayActivity.this, modelWrapper.msg, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            String requestData = payResult.requestData;
                                            // requestData holds a JSON string with the fields for
                                            // the WeChat payment request.
                                            if (TextUtils.isEmpty(requestData)) {
                                                Toast.makeText(PayActivity.this, "获取支付信息失败", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            String appId;
                                            String partnerId;
                                            String prepayId;
                                            // This value is fixed rather than read from
                                            // requestData.
                                            String packageValue = "Sign=WXPay";
                                            String nonceStr;
                                            String timeStamp;
                                            String sign;
                                            try {
                                                // getString throws if any field is missing, so one
                                                // absent key aborts the whole request with a toast.
                                                JSONObject object = new JSONObject(requestData);
                                                appId = object.getString("appid");
                                                partnerId = object.getString("partnerid");
                                                prepayId = object.getString("prepayid");
                                                nonceStr = object.getString("noncestr");
                                                timeStamp = object.getString("timestamp");
                                                sign = object.getString("sign");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(PayActivity.this, "解析支付信息失败", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // The third argument asks the SDK to check the
                                            // signature of the installed WeChat app.
                                            IWXAPI api = WXAPIFactory.createWXAPI(PayActivity.this, "YOUR_WECHAT_APP_ID", true);
                                            PayReq req = new PayReq();
                                            req.appId = appId;
                                            LogUtil.w("appId", appId);
                                            req.partnerId = partnerId;
                                            LogUtil.w("partnerId", partnerId);
                                            req.prepayId = prepayId;
                                            LogUtil.w("prepayId", prepayId);
                                            req.packageValue = packageValue;
                                            LogUtil.w("packageValue", packageValue);
                                            req.nonceStr = nonceStr;
                                            LogUtil.w("nonceStr", nonceStr);
                                            req.timeStamp = timeStamp;
                                            LogUtil.w("timeStamp", timeStamp);
                                            req.sign = sign;
                                            LogUtil.w("sign", sign);
                                            // Only hands the request to WeChat. Success is
                                            // reported later to mWXPayReceiver, and no failure
                                            // path comes back to this method.
                                            api.sendReq(req);
                                            break;
                                        case 3:
                                            // Alipay also needs payResult; its requestData is
                                            // passed unchanged as the order string.
                                            if (modelWrapper.payResult == null) {
                                                Toast.makeText(PayActivity.this, modelWrapper.msg, Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            final String orderInfo = result.data.payResult.requestData;
                                            // payV2 blocks until the Alipay flow ends, so it runs
                                            // on a new thread, and its result map is posted to
                                            // mHandler for handling on the main thread.
                                            Runnable payRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    PayTask alipay = new PayTask(PayActivity.this);
                                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                                    Message msg = new Message();
                                                    msg.what = SDK_PAY_FLAG;
                                                    msg.obj = result;
                                                    mHandler.sendMessage(msg);
                                                }
                                            };
                                            Thread payThread = new Thread(payRunnable);
                                            payThread.start();
                                            break;
                                    }
                                }
                            } else {
                                Toast.makeText(PayActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialog.dismiss();
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs once payment succeeds or is not needed. It notifies listening screens by local
     * broadcast and chooses the next screen from mEntry.
     */
    private void handlePaymentResult() {
        switch (mEntry) {
            case ENTRY_ORDER_LIST:
                LogUtil.w("before", "REFRESH_ORDER_LIST_AFTER_PAYMENT");
                // The order list refreshes on this broadcast, and the activity finishes back to
                // it.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.caldalix.salesandmarket.REFRESH_ORDER_LIST_AFTER_PAYMENT"));
                finish();
                break;
            case ENTRY_CONFIRM_ORDER:
            case ENTRY_CONFIRM_ORDER2:
            case ENTRY_CONFIRM_ORDER3:
            case ENTRY_SHOP_PRODUCT:
                // MyOrderActivity is started but this activity is not finished, so it stays
                // beneath.
                Intent intent1 = new Intent(this, MyOrderActivity.class);//跳转至我的订单
                intent1.putExtra("entry", MyOrderActivity.ENTRY_PAYMENT);
                startActivity(intent1);
                break;
            case ENTRY_ASK:
            case ENTRY_DONATE:
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.caldalix.salesandmarket.RECHARGE_SUCCESS"));
                Intent intent = new Intent(this, WriterDetailActivity.class);
                // If a WriterDetailActivity is already in the task, CLEAR_TOP removes the
                // activities above it, this one included, and brings it to the front with the
                // teacher id.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("writer_id", mTeacherId);
                startActivity(intent);
                break;
            case ENTRY_COURSE_DETAIL_SUBSCRIBE:
                // Tells the course detail screen the subscription went through, then returns to
                // it.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.caldalix.salesandmarket.ON_SUBSCRIBED"));
                finish();
                break;
            case ENTRY_ASK_2:
            case ENTRY_ASK_3:
            case ENTRY_ASK_4:
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.caldalix.salesandmarket.WATCH_QUESTION"));
                finish();
                break;
            case ENTRY_RECHARGE:
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.caldalix.salesandmarket.RECHARGE_SUCCESS"));
                finish();
                break;
            case ENTRY_ASK_5:
            // ENTRY_ASK_5 and any unlisted entry value only close this screen.
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the WeChat receiver before the activity is destroyed, so no later broadcast
        // reaches it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mWXPayReceiver);
        super.onDestroy();
    }
}
