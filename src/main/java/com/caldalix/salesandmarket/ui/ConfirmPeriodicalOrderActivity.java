/*
 * Shows an order confirmation screen for the cart items whose ids arrive in the intent. It fetches
 * the default shipping address and the item list in parallel, then loads shipping cost, available
 * coupons and vouchers. It submits a signed order request whose reply opens the payment screen or
 * closes this one. Network replies come back on callback threads, and the views they change are
 * updated through runOnUiThread. calculate recomputes the displayed total whenever the items,
 * postage, coupon or voucher change, reading the shared fields mList, mFreight, mCoupon and
 * mVoucher.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ConfirmOrderProductAdapter;
import com.caldalix.salesandmarket.data.bean.ConfirmPeriodicalProduct;
import com.caldalix.salesandmarket.data.bean.ConfirmPeriodicalProductGift;
import com.caldalix.salesandmarket.data.bean.Coupon;
import com.caldalix.salesandmarket.data.bean.SelectAddress;
import com.caldalix.salesandmarket.data.bean.Voucher;
import com.caldalix.salesandmarket.data.net.model.AddressModel;
import com.caldalix.salesandmarket.data.net.model.ConfirmProductModel;
import com.caldalix.salesandmarket.data.net.model.ConfirmProductResultModel;
import com.caldalix.salesandmarket.data.net.model.CouponModel;
import com.caldalix.salesandmarket.data.net.model.VoucherModel;
import com.caldalix.salesandmarket.data.net.response.AvailableCouponResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.ConfirmProductResult;
import com.caldalix.salesandmarket.data.net.response.DefaultAddressResult;
import com.caldalix.salesandmarket.data.net.response.GetPostageResponse;
import com.caldalix.salesandmarket.data.net.response.GetVoucherByTypeResponse;
import com.caldalix.salesandmarket.data.net.response.GetVoucherpriceResponse;
import com.caldalix.salesandmarket.data.net.response.MakeOrderResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.CouponState;
import com.caldalix.salesandmarket.util.constant.PayType;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.base.TBaseAdapter;
import com.timmy.tdialog.list.TListDialog;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Registered as the click listener for the address row, the submit button and the voucher and
 * coupon rows; onClick dispatches on the view id.
 */
public class ConfirmPeriodicalOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the cart item id string, which is sent unchanged as the ids and
     * shopCartIds parameters and to the coupon, voucher and voucher-price queries.
     */
    public static final String IDS = "ids";
    /**
     * Defaults to true in onCreate; when false, isSubmitOk lets the order go through without a
     * chosen address.
     */
    public static final String IS_ADDRESS_NEEDED = "IS_ADDRESS_NEEDED";
    /**
     * IS_HOME and IS_BUY_NOW only decide which entry code is handed to PayActivity after a
     * successful order.
     */
    public static final String IS_HOME = "is_home";
    public static final String IS_BUY_NOW = "IS_BUY_NOW";
    /**
     * Carries an int: 1 (also the default) maps to PayType.CASH, and any other value maps to
     * PayType.SCORE.
     */
    public static final String PAY_TYPE = "PAY_TYPE";

    /**
     * Request code for SelectAddressActivity, matched again in onActivityResult.
     */
    private static final int SELECT_ADDRESS = 1;

    /**
     * The adapter is built over this same list instance, so it must be refilled in place with
     * clear/addAll and then notified, never reassigned.
     */
    private List<ConfirmPeriodicalProduct> mList = new ArrayList<>();
    private String mIds;
    /**
     * Read from default SharedPreferences in onCreate; 0 when no user id is stored.
     */
    private int mUserId;
    private boolean mIsHome;
    private boolean mIsBuyNow;
    private boolean mIsAddressNeeded;
    private PayType mPayType;
    /**
     * The coupon dialog adapter is built over this instance, so it is refilled in place; the same
     * holds for mVoucherList and the voucher dialog.
     */
    private List<Coupon> mCouponList = new ArrayList<>();
    private List<Voucher> mVoucherList = new ArrayList<>();

    private LinearLayoutCompat mLinearAddress;
    private ImageView mImgAddress;
    private TextView mTextName;
    private TextView mTextPhone;
    private TextView mTextAddress;
    private RecyclerView mRecyclerView;
    private ConfirmOrderProductAdapter mAdapter;

    private TextView mTvTotalPrice;
    private Button mBtnSubmit;

    private ConstraintLayout mConstraintVoucher;
    private TextView mTxtValueVoucher;
    /**
     * Stays null until the voucher list has been fetched; onClick checks for null, so taps on the
     * row before then do nothing.
     */
    private TListDialog mTListDialogVoucher;

    private ConstraintLayout mConstraintCoupon;
    private TextView mTxtValueCoupon;
    private TListDialog mTListDialogCoupon;

    private ConstraintLayout mConstraintFreight;
    private TextView mTxtValueFreight;

    private EditText edit_remark;

    private double mTotalPrice;// 多种价格时只显示现金，积分则显示"XX积分+XX运费"
    private TDialog mTDialog;
    /**
     * 0 means no address: the placeholder address has id 0, isSubmitOk rejects a value of 0 or
     * less when an address is required, and submit sends an empty string for 0.
     */
    private int mAddressId;
    /**
     * Null until the user picks one in its dialog; null coupon adds no discount, and a null
     * voucher makes calculate skip the server voucher price call.
     */
    private Coupon mCoupon;
    private Voucher mVoucher;
    /**
     * Stays 0 until the first postage reply, so totals shown before then leave out shipping.
     */
    private double mFreight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        mLinearAddress = findViewById(R.id.linear_address);
        mImgAddress = findViewById(R.id.img_address);
        mTextName = findViewById(R.id.text_name);
        mTextPhone = findViewById(R.id.text_phone);
        mTextAddress = findViewById(R.id.text_address);
        mRecyclerView = findViewById(R.id.rv);
        mTvTotalPrice = findViewById(R.id.tv_total_price);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mConstraintVoucher = findViewById(R.id.constraint_voucher);
        mTxtValueVoucher = findViewById(R.id.txt_value_voucher);
        mConstraintCoupon = findViewById(R.id.constraint_coupon);
        mTxtValueCoupon = findViewById(R.id.txt_value_coupon);
        mConstraintFreight = findViewById(R.id.constraint_freight);
        mTxtValueFreight = findViewById(R.id.txt_value_freight);
        edit_remark = findViewById(R.id.edit_remark);

        // Loading dialog shown by submit and dismissed on every submit reply path: failure,
        // non-JSON body and parsed result.
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // The adapter receives mList itself, which is why getProducts mutates that list instead of
        // replacing it.
        mAdapter = new ConfirmOrderProductAdapter(mList);
        mRecyclerView.setAdapter(mAdapter);

        Intent intent = getIntent();
        mIds = intent.getStringExtra(IDS);

        // Missing extras fall back to: home entry true, buy-now false, address required true.
        mIsHome = intent.getBooleanExtra(IS_HOME, true);
        mIsBuyNow = intent.getBooleanExtra(IS_BUY_NOW, false);
        mIsAddressNeeded = intent.getBooleanExtra(IS_ADDRESS_NEEDED, true);
        // Example: an extra of 1 or no extra gives CASH; 2 or 0 gives SCORE.
        mPayType = intent.getIntExtra(PAY_TYPE, 1) == 1 ? PayType.CASH : PayType.SCORE;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = preferences.getInt("user_id", 0);

        // Both requests are asynchronous and may finish in either order; postage is requested from
        // whichever completes last (see getProducts and displayAddress).
        getAddresses();
        getProducts();

        mLinearAddress.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mConstraintVoucher.setOnClickListener(this);
        mConstraintCoupon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_address:
                // The chosen address comes back through onActivityResult under SELECT_ADDRESS.
                startActivityForResult(new Intent(this, SelectAddressActivity.class), SELECT_ADDRESS);
                break;
            case R.id.btn_submit:
                // Submission is blocked here with a toast if a required address is missing.
                if (isSubmitOk()) {
                    submit();
                }
                break;
            case R.id.constraint_voucher:
                if(mTListDialogVoucher != null){
                    mTListDialogVoucher.show();
                }
                break;
            case R.id.constraint_coupon:
                if(mTListDialogCoupon != null){
                    mTListDialogCoupon.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Expects the picker to return a SelectAddress parcelable under the key "select_address";
        // cancelled picks leave the current address unchanged.
        if (requestCode == SELECT_ADDRESS && resultCode == RESULT_OK) {
            displayAddress(data.getParcelableExtra("select_address"));
        }
    }

    private void getAddresses() {
        // The map mirrors each query parameter in the order added, which LinkedHashMap preserves,
        // so Md5Data sees the same pairs as the URL.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        String url = StringUtil.addURLParam("http://203.0.113.1:80/api/account/getDefaultAddress", "userId", mUserId + "");
        map.put("userId", mUserId + "");
        url = StringUtil.addURLParam(url, "isDefault", "1");
        map.put("isDefault", "1");
        // The sign parameter is appended last and is computed from the map, which does not contain
        // the sign itself.
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(map));
        LogUtil.w("getAddresses", url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed address request is only logged; the address fields stay as laid out and
                // mAddressId stays 0.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on the HTTP callback thread; the body can be read only once, so it is kept
                // in a local string.
                String responseText = response.body().string();
                // Non-JSON bodies and unsuccessful results are dropped silently, leaving no
                // address selected.
                if (!Utility.isJson(responseText)) {
                    return;
                }
                DefaultAddressResult result = new Gson().fromJson(responseText,
                        DefaultAddressResult.class);
                if (result.result != ResponseResult.SUCCESS) {
                    return;
                }
                AddressModel data = result.data;
                if (data != null) {
                    displayAddress(DataMapper.address(data));
                } else {
                    // With no default address, a placeholder with id 0 shows the "please choose a
                    // shipping address" prompt in the name field, and its id of 0 keeps isSubmitOk
                    // failing when an address is required.
                    displayAddress(new SelectAddress(0, "请选择收货地址", "", "", false));
                }
            }
        });
    }

    private void getProducts() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        String url = StringUtil.addURLParam("http://203.0.113.1:80/api/order/getShopCartByIds", "userId", mUserId + "");
        map.put("userId", mUserId + "");
        url = StringUtil.addURLParam(url, "ids", mIds);
        map.put("ids", mIds);
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(map));
        // Logs the full signed request URL.
        LogUtil.w("PRODUCT_LIST_IDS", url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Toasts must be shown on the UI thread, hence the runOnUiThread hop from
                        // the callback.
                        Toast.makeText(ConfirmPeriodicalOrderActivity.this, "商品加载失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (!Utility.isJson(responseText)) {
                    return;
                }
                ConfirmProductResult result = new Gson().fromJson(responseText, ConfirmProductResult.class);
                // Any non-success result, null data or null list leaves the item list empty, and
                // the total, postage, coupons and vouchers are never loaded.
                if (result.result != ResponseResult.SUCCESS) {
                    return;
                }
                ConfirmProductResultModel data = result.data;
                if (data == null) {
                    return;
                }
                List<ConfirmProductModel> lists = data.list;
                if (lists == null) {
                    return;
                }
                // Mapping runs on the callback thread; only the list swap and the follow-up
                // requests run on the UI thread.
                List<ConfirmPeriodicalProduct> dataList = DataMapper.confirmPeriodicalProducts(lists);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replaces the contents in place because the adapter holds this same list.
                        mList.clear();
                        mList.addAll(dataList);
                        mAdapter.notifyDataSetChanged();
                        // calculate runs first, so for a cash order without a voucher mTotalPrice
                        // already holds the item total that getCoupons and getVouchers send as the
                        // price parameter.
                        calculate();
                        // If the address reply came first, its getPostage call returned early on
                        // the empty list, so postage is requested here; otherwise displayAddress
                        // will request it.
                        if (mAddressId > 0) {
                            getPostage();
                        }
                        getCoupons();
                        getVouchers();
                    }
                });
            }
        });
    }

    private void getCoupons(){
        // Queries coupons with the user id, a fixed "2", the cart ids and the current mTotalPrice
        // as strings.
        ApiUtil.getAvailableCouponList( "" + mUserId, "2", mIds, "" + mTotalPrice, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                if(result.result != ResponseResult.SUCCESS){
                    return;
                }
                // Only an AvailableCouponResult is used; any other result type is ignored.
                if(result instanceof AvailableCouponResult){
                    AvailableCouponResult availableCouponResult = (AvailableCouponResult) result;
                    List<CouponModel> data = availableCouponResult.lists;
                    if(data == null){
                        return;
                    }
                    List<Coupon> couponList = DataMapper.myCoupons(data, CouponState.AVAILABLE);
                    if(couponList == null){
                        return;
                    }

                    // The list is refilled before the dialog is built, and the dialog adapter
                    // keeps a reference to it.
                    mCouponList.clear();
                    mCouponList.addAll(couponList);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows "none available" when the list is empty; the dialog is still
                            // built and will simply show no rows.
                            if(mCouponList.isEmpty()){
                                mTxtValueCoupon.setText("暂无可用");
                            }
                            // Builds a bottom sheet at full screen width and 40% of the screen
                            // height, replacing any dialog from an earlier call.
                            mTListDialogCoupon = new TListDialog.Builder(getSupportFragmentManager())
                                    .setListLayoutRes(R.layout.common_dialog_title_list_close, LinearLayoutManager.VERTICAL)
                                    .setScreenWidthAspect(ConfirmPeriodicalOrderActivity.this, 1.0f)
                                    .setScreenHeightAspect(ConfirmPeriodicalOrderActivity.this, 0.4f)
                                    .setGravity(Gravity.BOTTOM)
                                    .setAdapter(new TBaseAdapter<Coupon>(R.layout.item_voucher, mCouponList) {
                                        @Override
                                        protected void onBind(BindViewHolder holder, int position, Coupon bean) {
                                            IconTextView iconCheck = holder.getView(R.id.icon);
                                            // Row text is "spend X, minus Y" followed by the
                                            // coupon type; for example, manPrice 100 and jianPrice
                                            // 10 give "满100减10，" plus the type.
                                            holder.setText(R.id.txt, "满" + bean.getManPrice() + "减" + bean.getJianPrice() + "，" + bean.getType());
                                            holder.setText(R.id.txt_date, bean.getEndDate());
                                            iconCheck.setVisibility(bean.isChecked() ? View.VISIBLE : View.INVISIBLE);
                                        }
                                    })
                                    .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<Coupon>() {
                                        @Override
                                        public void onItemClick(BindViewHolder holder, int position, Coupon bean, TDialog tDialog) {
                                            // Compares by reference so that exactly the tapped
                                            // coupon is checked and every other one is cleared,
                                            // giving single selection.
                                            for(Coupon item : mCouponList){
                                                if(item == bean){
                                                    item.setChecked(true);
                                                }else {
                                                    item.setChecked(false);
                                                }
                                            }
                                            // Stores the choice before calling calculate, which
                                            // reads mCoupon to subtract its jianPrice.
                                            mCoupon = bean;
                                            mTxtValueCoupon.setText("满" + bean.getManPrice() + "减" + bean.getJianPrice() + "，" + bean.getType());
                                            calculate();
                                            tDialog.dismiss();
                                        }
                                    })
                                    .setOnBindViewListener(new OnBindViewListener() {
                                        @Override
                                        public void bindView(BindViewHolder viewHolder) {
                                            viewHolder.setText(R.id.txt_title, R.string.coupon);
                                        }
                                    })
                                    .addOnClickListener(R.id.txt_cancel)
                                    .setOnViewClickListener(new OnViewClickListener() {
                                        @Override
                                        public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                                            // Only txt_cancel is registered through
                                            // addOnClickListener, so this is the one view that
                                            // closes the dialog without choosing.
                                            if (view.getId() == R.id.txt_cancel) {
                                                tDialog.dismiss();
                                            }
                                        }
                                    })
                                    .create();
                        }
                    });
                }
            }
        });
    }

    private void getVouchers(){
        // Same arguments as the coupon query: user id, fixed "2", cart ids and the current
        // mTotalPrice.
        ApiUtil.getVoucherByType(""  + mUserId, "2", mIds, "" + mTotalPrice, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                if(result == null || result.result != ResponseResult.SUCCESS){
                    return;
                }
                // Casts the successful result directly to the voucher response type.
                GetVoucherByTypeResponse getVoucherByTypeResponse = (GetVoucherByTypeResponse) result;
                List<VoucherModel> data = getVoucherByTypeResponse.lists;
                if(data == null){
                    return;
                }
                // Vouchers are mapped with the AVAILABLE state; a null mapping result leaves the
                // previous list untouched.
                List<Voucher> voucherList = DataMapper.myVouchers(data, CouponState.AVAILABLE);
                if(voucherList == null){
                    return;
                }

                mVoucherList.clear();
                mVoucherList.addAll(voucherList);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mVoucherList.isEmpty()){
                            mTxtValueVoucher.setText("暂无可用");
                        }
                        // Same bottom sheet layout as the coupon dialog, but with voucher rows
                        // showing "￥price，type".
                        mTListDialogVoucher = new TListDialog.Builder(getSupportFragmentManager())
                                .setListLayoutRes(R.layout.common_dialog_title_list_close, LinearLayoutManager.VERTICAL)
                                .setScreenWidthAspect(ConfirmPeriodicalOrderActivity.this, 1.0f)
                                .setScreenHeightAspect(ConfirmPeriodicalOrderActivity.this, 0.4f)
                                .setGravity(Gravity.BOTTOM)
                                .setAdapter(new TBaseAdapter<Voucher>(R.layout.item_voucher, mVoucherList) {
                                    @Override
                                    protected void onBind(BindViewHolder holder, int position, Voucher bean) {
                                        IconTextView iconCheck = holder.getView(R.id.icon);
                                        holder.setText(R.id.txt, "￥" + bean.getPrice() +"，" + bean.getType() );
                                        holder.setText(R.id.txt_date, bean.getEndDate());
                                        iconCheck.setVisibility(bean.isChecked() ? View.VISIBLE : View.INVISIBLE);
                                    }
                                })
                                .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<Voucher>() {
                                    @Override
                                    public void onItemClick(BindViewHolder holder, int position, Voucher bean, TDialog tDialog) {
                                        // Reference comparison makes this a single-choice list:
                                        // only the tapped voucher stays checked.
                                        for(Voucher item : mVoucherList){
                                            if(item == bean){
                                                item.setChecked(true);
                                            }else {
                                                item.setChecked(false);
                                            }
                                        }
                                        mVoucher = bean;
                                        mTxtValueVoucher.setText("￥" + bean.getPrice() +"，" + bean.getType());
                                        // With mVoucher now set, calculate takes the voucher
                                        // branch and asks the server for the voucher discount
                                        // before updating the total.
                                        calculate();
                                        tDialog.dismiss();
                                    }
                                })
                                .setOnBindViewListener(new OnBindViewListener() {
                                    @Override
                                    public void bindView(BindViewHolder viewHolder) {
                                        viewHolder.setText(R.id.txt_title, R.string.voucher);
                                    }
                                })
                                .addOnClickListener(R.id.txt_cancel)
                                .setOnViewClickListener(new OnViewClickListener() {
                                    @Override
                                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                                        if (view.getId() == R.id.txt_cancel) {
                                            tDialog.dismiss();
                                        }
                                    }
                                })
                                .create();
                    }
                });
            }
        });
    }

    /**
     * Recomputes the displayed total from mList, mCoupon, mVoucher and mFreight. Without a voucher
     * the text is set at once; with a voucher it is set later, when the voucher price reply
     * arrives.
     */
    private void calculate() {
        double totalPrice = 0;
        double couponPrice = 0;
        int totalScore = 0;
        // Cash items add buyprice × count to the money total, and all other items add score ×
        // count to the points total; for example, cash items at 30 × 2 and 15 × 1 give 75.
        for (ConfirmPeriodicalProduct product : mList) {
            if (product.getPayType() == PayType.CASH) {
                totalPrice += product.getBuyprice() * product.getCount();
            } else {
                totalScore += product.getScore() * product.getCount();
            }
        }
        // The coupon's jianPrice is subtracted as is, with no check against its manPrice here.
        if(mCoupon != null){
            couponPrice = mCoupon.getJianPrice();
        }

        // The loop results are copied into final locals so the anonymous callback below can
        // capture them.
        if(mVoucher != null){
            double finalTotalPrice = totalPrice;
            double finalCouponPrice = couponPrice;
            int finalTotalScore = totalScore;
            // Sends an empty string as the address id while no address is selected (mAddressId 0).
            ApiUtil.getVoucherprice(mIds, "" + mUserId, "" + mVoucher.getId(), mAddressId == 0 ? "" : "" + mAddressId, new OnGsonObjListener() {
                @Override
                public void onGson(BaseResult result) {
                    GetVoucherpriceResponse response = (GetVoucherpriceResponse) result;
                    if(response == null || response.result != ResponseResult.SUCCESS){
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Score orders show points plus freight, for example "300积分 + 8.00运费"
                            // (300 points plus 8.00 shipping), and leave mTotalPrice unchanged.
                            if (mPayType != PayType.CASH) {
                                mTvTotalPrice.setText(finalTotalScore + "积分 + " + new DecimalFormat("0.00").format(mFreight) + "运费");
                                return;
                            }
                            // The server-returned voucher amount is subtracted with the coupon;
                            // for example, 75 − 10 − 20 + 8 freight = 53.
                            mTotalPrice = finalTotalPrice - finalCouponPrice - response.data + mFreight;
                            // Discounts larger than the goods total would give a negative amount,
                            // so it is clamped to 0.
                            if (mTotalPrice < 0) {
                                mTotalPrice = 0;
                            }
                            mTvTotalPrice.setText(String.valueOf(new DecimalFormat("0.00").format(mTotalPrice)));
                        }
                    });

                }
            });
        } else {
            // Without a voucher the total is computed synchronously on the calling thread, which
            // is the UI thread for every caller in this class.
            if (mPayType == PayType.CASH) {
                // For example, 75 − 10 coupon + 8 freight = 73.00; a 100 coupon gives −17, which
                // is clamped to 0.00.
                mTotalPrice = totalPrice - couponPrice + mFreight;
                if (mTotalPrice < 0) {
                    mTotalPrice = 0;
                }
                mTvTotalPrice.setText(String.valueOf(new DecimalFormat("0.00").format(mTotalPrice)));
            } else {
                mTvTotalPrice.setText(totalScore + "积分 + " + new DecimalFormat("0.00").format(mFreight) + "运费");
            }
        }

    }

    /**
     * Can be called from the HTTP callback thread because all of its work is posted to the UI
     * thread.
     */
    private void displayAddress(final SelectAddress address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mAddressId must be set before getPostage, which sends it as the address
                // parameter.
                mAddressId = address.getId();
                mTextName.setText(address.getName());
                mTextPhone.setText(address.getPhone());
                mTextAddress.setText(address.getAddress());
                // Refreshes shipping for the new address; getPostage does nothing while the item
                // list is still empty.
                getPostage();
            }
        });
    }

    /**
     * Only the address is checked; when IS_ADDRESS_NEEDED is false, any address id, including 0,
     * passes.
     */
    private boolean isSubmitOk() {
        if (mIsAddressNeeded && mAddressId <= 0) {
            Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void submit() {
        // The loading dialog stays up until one of the callbacks below dismisses it.
        mTDialog.show();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the user id from preferences again, with the same 0 default as onCreate.
        final int userId = preferences.getInt("user_id", 0);

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String url = StringUtil.addURLParam("http://203.0.113.1:80/api/product/addOrderInfo", "userId", userId + "");
        map.put("userId", userId + "");
        // Unselected address, coupon and voucher are sent as empty strings, and the map gets the
        // same values so the signature matches the URL.
        url = StringUtil.addURLParam(url, "addressId", mAddressId == 0 ? "" : mAddressId + "");
        map.put("addressId", mAddressId == 0 ? "" : mAddressId + "");
        url = StringUtil.addURLParam(url, "shopCartIds", mIds);
        map.put("shopCartIds", mIds);
        url = StringUtil.addURLParam(url, "couponId", mCoupon == null ? "" : mCoupon.getId() + "");
        map.put("couponId", mCoupon == null ? "" : mCoupon.getId() + "");
        url = StringUtil.addURLParam(url, "voucherId", mVoucher == null ? "" : mVoucher.getId() + "");
        map.put("voucherId", mVoucher == null ? "" : mVoucher.getId() + "");
        // The remark text from the edit field goes into both the URL and the signed map.
        final String remark = edit_remark.getEditableText().toString();
        url = StringUtil.addURLParam(url, "remark", remark);
        map.put("remark", TextUtils.isEmpty(remark) ? "" : remark);
        // The signature is computed over every parameter added above, in insertion order, and
        // appended last.
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(map));
        LogUtil.w("GENERATE_ORDER", url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure only closes the loading dialog; no message is shown
                        // and the screen stays open.
                        mTDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                LogUtil.w("GENERATE_ORDER result",responseText);
                // A non-JSON reply also just closes the dialog, without a message.
                if (!Utility.isJson(responseText)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialog.dismiss();
                        }
                    });
                    return;
                }

                final MakeOrderResult result = new Gson().fromJson(responseText, MakeOrderResult.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                        if (result.result == ResponseResult.SUCCESS) {
                            // A successful order broadcasts locally so that listeners for cart
                            // count changes can refresh.
                            LocalBroadcastManager.getInstance(ConfirmPeriodicalOrderActivity.this)
                                    .sendBroadcast(new Intent("com.caldalix.salesandmarket.CHANGE_CART_PRODUCT_COUNT"));
                            // A positive amount opens PayActivity with the order id and amount and
                            // then closes this screen; a total of 0 skips payment, shows the
                            // server message and also closes.
                            if (result.totalPrice > 0) {
                                Intent intent = new Intent(ConfirmPeriodicalOrderActivity.this, PayActivity.class);
                                intent.putExtra("order_id", result.orderId);
                                intent.putExtra("amount", result.totalPrice);
                                int entry;
                                // Buy-now takes priority over the home flag when choosing the
                                // entry code.
                                if (mIsBuyNow) {
                                    entry = PayActivity.ENTRY_CONFIRM_ORDER3;
                                } else if (mIsHome) {
                                    entry = PayActivity.ENTRY_CONFIRM_ORDER2;
                                } else {
                                    entry = PayActivity.ENTRY_CONFIRM_ORDER;
                                }
                                intent.putExtra("entry", entry);
                                // The order id is also passed as pay_log_id.
                                intent.putExtra("pay_log_id", result.orderId);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(ConfirmPeriodicalOrderActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            // On a failed result, the server message is shown and the screen stays
                            // open, so the user can change the choices and submit again.
                            Toast.makeText(ConfirmPeriodicalOrderActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

    }

    /**
     * Requests shipping cost for the current items and address, stores it in mFreight, shows it
     * and then recalculates the total. It returns early while mList is empty, because getProducts
     * calls it again once items arrive.
     */
    private void getPostage(){
        if (mList.isEmpty()) {
            return;
        }
        // The address id is sent as is, so "0" is sent while no address is selected.
        ApiUtil.getPostage(getPostageIds(), ""+mUserId, ""+mAddressId, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                final GetPostageResponse response = (GetPostageResponse) result;
                // Only a null reply is skipped; the result code is not checked before
                // response.data is used as the freight.
                if(response != null){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mFreight is written on the UI thread, the same thread calculate
                            // reads it on.
                            mFreight = response.data;
                            mTxtValueFreight.setText("￥" + StringUtil.formatPrice(mFreight));

                            // Recalculates so that the new freight reaches the displayed total.
                            calculate();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a comma-separated id list: each product's id, followed by the cartId of each of its
     * gifts. For example, product 5 with a gift of cartId 9, then product 7, gives "5,9,7".
     */
    private String getPostageIds() {
        StringBuilder sb = new StringBuilder();
        if(mList != null){
            for(int i = 0, size = mList.size(); i<size; i++){
                ConfirmPeriodicalProduct cartProduct = mList.get(i);
                // The comma goes before every product after the first, so the string has no
                // leading or trailing separator.
                if(i > 0){
                    sb.append(",");
                }
                sb.append(cartProduct.getId());
                List<ConfirmPeriodicalProductGift> giftList = cartProduct.getGiftList();
                if(giftList != null){
                    for(int j = 0, length = giftList.size(); j<length; j++){
                        ConfirmPeriodicalProductGift gift = giftList.get(j);
                        // Each gift id is prefixed with a comma, since it always follows its
                        // product's id.
                        sb.append(",");
                        sb.append(gift.cartId);
                    }
                }
            }

        }
        return sb.toString();
    }
}
