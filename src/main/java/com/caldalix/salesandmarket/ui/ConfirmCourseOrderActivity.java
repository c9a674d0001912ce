/*
 * Builds and submits a purchase order for a single product and the gift items returned alongside
 * it. onCreate reads the product and options from the launching Intent, then starts several
 * asynchronous requests: default address, then postage; gift items; and, when a cash price exists,
 * coupons and vouchers. Each callback writes shared fields such as mFreight, mAddressId, mCoupon,
 * mVoucher and mPayType, and posts its UI updates to the main thread. Every change ends in
 * displayOrderPrice, which recomputes the total shown. Submitting sends the current selections to
 * the server and hands the returned amount and pay log id to PayActivity.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ConfirmOrderProductAdapter2;
import com.caldalix.salesandmarket.data.bean.ConfirmOrderProduct;
import com.caldalix.salesandmarket.data.bean.Coupon;
import com.caldalix.salesandmarket.data.bean.SelectAddress;
import com.caldalix.salesandmarket.data.bean.Voucher;
import com.caldalix.salesandmarket.data.net.model.AddressModel;
import com.caldalix.salesandmarket.data.net.model.CouponModel;
import com.caldalix.salesandmarket.data.net.model.MaizengModel;
import com.caldalix.salesandmarket.data.net.model.SubscribeModel;
import com.caldalix.salesandmarket.data.net.model.VoucherModel;
import com.caldalix.salesandmarket.data.net.response.AvailableCouponResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.DefaultAddressResult;
import com.caldalix.salesandmarket.data.net.response.GetPostageByOndemandResponse;
import com.caldalix.salesandmarket.data.net.response.GetVoucherByTypeResponse;
import com.caldalix.salesandmarket.data.net.response.IsHasMaizengResult;
import com.caldalix.salesandmarket.data.net.response.SubscribeResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单
 * 自习室/旁听》点击立即购买 》 选择套餐
 */

public class ConfirmCourseOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in onCreate; the value under IDS is passed unchanged to the postage,
     * voucher and coupon queries.
     */
    public static final String IS_ADDRESS_NEEDED = "IS_ADDRESS_NEEDED";
    public static final String PRODUCT_TYPE = "PRODUCT_TYPE";
    public static final String IDS = "ids";
    public static final String PRODUCT_ID = "PRODUCT_ID";
    public static final String PRODUCT_IMG_URL = "PRODUCT_IMG_URL";
    public static final String PRODUCT_NAME = "PRODUCT_NAME";
    public static final String PRODUCT_PRICE = "PRODUCT_PRICE";
    public static final String PRODUCT_SCORE = "PRODUCT_SCORE";
    public static final String PAY_TYPE = "PAY_TYPE";
    public static final String PRODUCT_COUNT = "PRODUCT_COUNT";
    public static final String IS_BUY_NOW = "IS_BUY_NOW"; //是否为立即购买

    /**
     * Request code for the address picker; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    private static final int SELECT_ADDRESS = 1;

    /**
     * Fragment tag used when the payment method dialog is shown.
     */
    private static final String PAYMENT_METHOD_DIALOG_TAG = "PAYMENT_METHOD_DIALOG_TAG";

    /**
     * Defaults to true when the extra is absent; it controls the address and freight rows, whether
     * getAddress runs, and the address check in isSubmitOk.
     */
    private boolean mIsAddressNeeded;

    /**
     * Set in onCreate from mProductPrice > 0; when false, getProducts skips loading coupons and
     * vouchers and forces score payment.
     */
    private boolean mIsPriceAvailable; //商品是否可用现金购买

    /**
     * Set in onCreate from mProductScore > 0; the payment method dialog opens only when this and
     * mIsPriceAvailable are both true.
     */
    private boolean mIsScoreAvailable; //商品是否可用积分购买

    /**
     * Zero means no address is chosen: isSubmitOk rejects any value <= 0, and submit sends an
     * empty string for 0.
     */
    private int mAddressId;

    /**
     * Starts as CASH; it becomes SCORE through the payment dialog, or when getProducts finds no
     * cash price. It drives the display and the pay type flag sent on submit.
     */
    private PayType mPayType = PayType.CASH;

    private ConstraintLayout mConstraintPaymentMethod;

    private TextView mTxtValuePaymentMethod;

    /**
     * Created on the first tap of the payment row and reused afterwards, so its listener is
     * registered once.
     */
    private SelectPaymentMethodDialog mSelectPaymentMethodDialog;

    private Button mBtnSubmit;

    private EditText edit_remark;

    /**
     * Read from default shared preferences under "user_id", with 0 as the default; sent with the
     * address, postage, voucher and coupon requests.
     */
    private int mUserId;

    /**
     * Loading dialog shown by submit and dismissed in the order callback before the result is
     * examined.
     */
    private TDialog mTDialog;

    private RecyclerView mRecyclerView;

    private ConfirmOrderProductAdapter2 mAdapter;

    /**
     * Backing list for mAdapter. Index 0 holds the purchased product and any gift items follow it;
     * refreshProductList depends on that order.
     */
    final List<ConfirmOrderProduct> mProductList = new ArrayList<>();


    private LinearLayoutCompat mLinearAddress;

    private ImageView mImgAddress;

    private TextView mTextName;

    private TextView mTextPhone;

    private TextView mTextAddress;

    /**
     * Stays 0 until a postage response arrives, so when no address is needed the total includes no
     * freight.
     */
    private double mFreight; //邮费

    private TextView mTxtValueFreight; // 邮费显示

    private int mProductType;
    private int mProductId;
    private String mProductImgUrl;
    private String mProductName;
    private double mProductPrice;
    /**
     * Defaults to 1 when the extra is missing; it multiplies both the cash price and the score in
     * every total.
     */
    private int mProductCount;
    private int mProductScore;

    private String mIds;


    /**
     * Always two decimals, e.g. 45 formats as "45.00" and 7.5 as "7.50".
     */
    private DecimalFormat mPriceFormatter = new DecimalFormat("0.00");

    private TextView mTvTotalPrice;

    public static final String IS_HOME = "is_home";

    private static final String TAG = "ConfirmCourse";

    /**
     * Binds views, reads the Intent, sets visibility by mIsAddressNeeded, then starts the
     * asynchronous loads before attaching click listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_course_order);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        mLinearAddress = (LinearLayoutCompat) findViewById(R.id.linear_address);
        mImgAddress = (ImageView) findViewById(R.id.img_address);
        mTextName = (TextView) findViewById(R.id.text_name);
        mTextPhone = (TextView) findViewById(R.id.text_phone);
        mTextAddress = (TextView) findViewById(R.id.text_address);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
        mTvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mConstraintFreight = (ConstraintLayout) findViewById(R.id.constraint_freight);
        mTxtValueFreight = (TextView) findViewById(R.id.txt_value_freight);
        mConstraintPaymentMethod = (ConstraintLayout) findViewById(R.id.constraint_payment_method);
        mTxtValuePaymentMethod = (TextView) findViewById(R.id.txt_value_payment_method);
        mConstraintVoucher = (ConstraintLayout) findViewById(R.id.constraint_voucher);
        mTxtValueVoucher = (TextView) findViewById(R.id.txt_value_voucher);
        mConstraintCoupon = (ConstraintLayout) findViewById(R.id.constraint_coupon);
        mTxtValueCoupon = (TextView) findViewById(R.id.txt_value_coupon);
        edit_remark = (EditText) findViewById(R.id.edit_remark);

        // Created once here and reused by every submit.
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ConfirmOrderProductAdapter2();
        mRecyclerView.setAdapter(mAdapter);

        Intent intent = getIntent();
        mIds = intent.getStringExtra(IDS);
        // Each extra has a default, so a missing PRODUCT_PRICE or PRODUCT_SCORE becomes 0 and
        // turns off that payment option in the next lines.
        mIsAddressNeeded = intent.getBooleanExtra(IS_ADDRESS_NEEDED, true);
        mProductType = intent.getIntExtra(PRODUCT_TYPE, 0);
        mProductId = intent.getIntExtra(PRODUCT_ID, 0);
        mProductImgUrl = intent.getStringExtra(PRODUCT_IMG_URL);
        mProductName = intent.getStringExtra(PRODUCT_NAME);
        mProductPrice = intent.getDoubleExtra(PRODUCT_PRICE, 0);
        mProductCount = intent.getIntExtra(PRODUCT_COUNT, 1);
        mProductScore = intent.getIntExtra(PRODUCT_SCORE, 0);
        // A product priced 0 with score 200 gives price unavailable and score available, which
        // later forces SCORE mode.
        mIsPriceAvailable = mProductPrice > 0;
        mIsScoreAvailable = mProductScore > 0;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = preferences.getInt("user_id", 0);

        // The address row, its icon and the freight row are shown or hidden together.
        if (mIsAddressNeeded) {
            mLinearAddress.setVisibility(View.VISIBLE);
            mImgAddress.setVisibility(View.VISIBLE);
            mConstraintFreight.setVisibility(View.VISIBLE);
        } else {
            mLinearAddress.setVisibility(View.GONE);
            mImgAddress.setVisibility(View.GONE);
            mConstraintFreight.setVisibility(View.GONE);
        }

        // The address is loaded only when needed, and postage follows from it. The product list
        // always loads.
        if (mIsAddressNeeded) getAddress();
        getProducts();
        // Runs while mPayType is still CASH, so mTotalPrice is set to price × count before the
        // coupon and voucher queries. Those queries start only from a runnable that getProducts
        // posts later, so they read this value.
        displayByPayType();

        mLinearAddress.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mConstraintPaymentMethod.setOnClickListener(this);
        mConstraintVoucher.setOnClickListener(this);
        mConstraintCoupon.setOnClickListener(this);
    }

    /**
     * Handles every clickable row and the submit button. The voucher and coupon rows do nothing
     * until their dialogs exist.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_address:
                startActivityForResult(new Intent(this, SelectAddressActivity.class), SELECT_ADDRESS);
                break;
            case R.id.btn_submit:
                if (isSubmitOk()) submit();
                break;
            case R.id.constraint_payment_method:
                // With only one payment option there is nothing to pick, so the tap is ignored.
                if (mIsPriceAvailable && mIsScoreAvailable) {//既能以现金支付又能以积分支付，这时才弹框选择支付方式
                    if (mSelectPaymentMethodDialog == null) {
                        mSelectPaymentMethodDialog = SelectPaymentMethodDialog.newInstance();
                        mSelectPaymentMethodDialog.setOnSelectListener(new SelectPaymentMethodDialog.OnSelectListener() {
                            @Override
                            public void onSelect(PayType payType) {
                                // After a pick, the labels and total are updated, and the first
                                // product row is redrawn with the new pay type.
                                mPayType = payType;
                                displayByPayType();
                                refreshProductList();
                            }
                        });
                    }
                    mSelectPaymentMethodDialog.show(getSupportFragmentManager(), PAYMENT_METHOD_DIALOG_TAG);
                }
                break;
            case R.id.constraint_voucher:
                // The dialog stays null until getVouchers gets a successful response, so taps made
                // before that do nothing.
                if (mTListDialogVoucher != null) mTListDialogVoucher.show();
                break;
            case R.id.constraint_coupon:
                // Same as vouchers: nothing happens until getCoupons has built the dialog.
                if (mTListDialogCoupon != null) mTListDialogCoupon.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked address arrives under "select_address"; displayAddress stores it and requests
        // postage again.
        if (requestCode == SELECT_ADDRESS && resultCode == RESULT_OK) {
            SelectAddress selectAddress = data.getParcelableExtra("select_address");
            displayAddress(selectAddress);
        }
    }

    /**
     * Loads the user's default address. On success it shows that address, or a placeholder with id
     * 0 when the server returns none.
     */
    private void getAddress() {
        ApiUtil.getDefaultAddress(String.valueOf(mUserId), "1", new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                DefaultAddressResult defaultAddressResult = (DefaultAddressResult) result;
                if (defaultAddressResult != null && defaultAddressResult.result == ResponseResult.SUCCESS) {
                    AddressModel model = defaultAddressResult.data;
                    // The id-0 placeholder still goes through displayAddress, so postage is
                    // requested and submit stays blocked until a real address is chosen.
                    if (model != null)
                        displayAddress(DataMapper.address(model));
                    else
                        displayAddress(new SelectAddress(0, "请选择收货地址", "", "", false));
                }
            }
        });
    }

    /**
     * Maps mProductType to the server goods type: 1→5, 2→1, 4→3, 8→4, and any other value, 0
     * included, gives 0.
     */
    private void getProducts() {
        int goodsType = 0;
        switch (mProductType) {
            case 0://实物面议
                break;
            case 1://自习室面议
                goodsType = 5;
                break;
            case 2://实物商品（套餐）
                goodsType = 1;
                break;
            case 4://旁听面议
                goodsType = 3;
                break;
            case 8://自习室商品（套餐）
                goodsType = 4;
                break;
        }
        // Asks for gift items tied to this product. The callback rebuilds mProductList and then
        // starts the coupon or score flow.
        ApiUtil.isHasMaizeng("" + mProductId, "" + goodsType, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                IsHasMaizengResult isHasMaizengResult = (IsHasMaizengResult) result;
                if (isHasMaizengResult != null) {
                    List<MaizengModel> lists = isHasMaizengResult.data;

                    // The same mapping is done again here, because the value computed outside is
                    // not visible to this callback.
                    int goodsType = 0;
                    // Clearing first keeps a repeated callback from adding the root product twice.
                    mProductList.clear();
                    switch (mProductType) {
                        case 0://实物面议
                            break;
                        case 1://自习室面议
                            goodsType = 5;
                            break;
                        case 2://实物商品（套餐）
                            goodsType = 1;
                            break;
                        case 4://旁听
                            goodsType = 3;
                            break;
                        case 8://自习室商品（套餐）
                            goodsType = 4;
                            break;
                    }
                    // The root row is built from the Intent values and the current mPayType, and
                    // always sits at index 0.
                    ConfirmOrderProduct rootProduct = new ConfirmOrderProduct(ConfirmOrderProduct.LAYOUT_PRODUCT, "", mProductId, mProductPrice, mProductImgUrl, mProductPrice, mProductCount, mProductName, 0, "", goodsType, mPayType, mProductScore);
                    mProductList.add(rootProduct);
                    if (lists != null) {
                        // Gift items come only from a non-null data list; each is appended after
                        // the root product.
                        List<ConfirmOrderProduct> buyGiftProductList = DataMapper.buyGifts2(lists);
                        mProductList.addAll(buyGiftProductList);
                    }
                    // The adapter and the follow-up requests run on the UI thread. This also means
                    // mTotalPrice has already been set by onCreate.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setNewData(mProductList);

                            if (mIsPriceAvailable) {//如果该商品可用现金购买，那就有可能调起优惠券
                                getCoupons();
                                getVouchers();
                            } else {//优惠券流程不在发生，这时要重置订单金额
                                // Score-only products skip coupons and vouchers: switching to
                                // SCORE hides those rows and shows the score total plus freight.
                                mPayType = PayType.SCORE;
                                displayByPayType();
                                refreshProductList();
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Posts to the UI thread because it is called from network callbacks as well as
     * onActivityResult. Every address change triggers a new postage request.
     */
    private void displayAddress(SelectAddress selectAddress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAddressId = selectAddress.getId();
                mTextName.setText(selectAddress.getName());
                mTextPhone.setText(selectAddress.getPhone());
                mTextAddress.setText(selectAddress.getAddress());
                getPostage();
            }
        });
    }

    /**
     * Requests freight for the current user, ids, product type, address and count. A null response
     * leaves the previous freight and total unchanged.
     */
    private void getPostage() {

        ApiUtil.getPostageByOndemand("" + mUserId, mIds, "" + mProductType, "" + mAddressId, String.valueOf(mProductCount), new OnGsonObjListener() {
            @Override
            public void onGson(final BaseResult result) {
                final GetPostageByOndemandResponse response = (GetPostageByOndemandResponse) result;
                if (response != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTxtValueFreight.setText("￥" + StringUtil.formatPrice(response.data));
                            // Freight is stored before displayOrderPrice, which adds it to both
                            // cash and score totals.
                            mFreight = response.data;
                            displayOrderPrice();
                        }
                    });
                }
            }
        });
    }

    /**
     * The only check is for an address, and only when one is needed. Score or cash balances are
     * not checked here.
     */
    private boolean isSubmitOk() {
        if (mIsAddressNeeded) {
            if (mAddressId <= 0) {
                Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Places the order with the current selections. On success it opens PayActivity and closes
     * this screen; on a non-success result it shows the server message.
     */
    private void submit() {
        mTDialog.show();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The user id is read from preferences again instead of using mUserId; both use the same
        // key and default.
        int userId = preferences.getInt("user_id", 0);
        final String remark = edit_remark.getEditableText().toString();


        // Unselected coupon, voucher and address are sent as empty strings. The pay type is sent
        // as "0" for CASH and "1" for anything else.
        ApiUtil.buyOndemand(
                String.valueOf(userId),
                String.valueOf(mProductId),
                String.valueOf(mProductType),
                mCoupon == null ? "" : String.valueOf(mCoupon.getId()),
                mVoucher == null ? "" : String.valueOf(mVoucher.getId()),
                mAddressId == 0 ? "" : "" + mAddressId,
                mPayType == PayType.CASH ? "0" : "1",
                String.valueOf(mProductCount),
                remark, new OnGsonObjListener() {
                    @Override
                    public void onGson(final BaseResult result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTDialog.dismiss();
                                SubscribeResult subscribeResult = (SubscribeResult) result;
                                if (subscribeResult != null) {
                                    if (subscribeResult.result == ResponseResult.SUCCESS) {
                                        SubscribeModel model = subscribeResult.data;
                                        if (model != null) {
                                            Intent intent = new Intent(ConfirmCourseOrderActivity.this, PayActivity.class);
                                            intent.putExtra("amount", model.totalPrice);
                                            intent.putExtra("entry", PayActivity.ENTRY_COURSE_DETAIL_SUBSCRIBE);
                                            // If paylogId is not a parseable integer, PayActivity
                                            // receives -1.
                                            int payLogId = -1;
                                            try {
                                                payLogId = Integer.parseInt(model.paylogId);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            intent.putExtra("pay_log_id", payLogId);
                                            startActivity(intent);
                                            // Finishing removes the confirmation screen, so going
                                            // back from payment does not return here.
                                            finish();
                                        }
                                    } else {
                                        // A null result only dismisses the loading dialog, with no
                                        // message shown.
                                        Toast.makeText(ConfirmCourseOrderActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Updates the payment method label and shows or hides the voucher and coupon rows. Score 150 ×
     * count 2 shows 300; price 30 × count 2 shows 60.00.
     */
    private void displayByPayType() {
        if (mPayType == PayType.SCORE) {
            int productScore = mProductScore * mProductCount;
            mTxtValuePaymentMethod.setText("积分:" + productScore + "积分");
            mConstraintVoucher.setVisibility(View.GONE);
            mConstraintCoupon.setVisibility(View.GONE);

        } else {
            // mTotalPrice changes only in cash mode, so the coupon and voucher queries always get
            // the cash amount.
            mTotalPrice = mProductPrice * mProductCount;
            mTxtValuePaymentMethod.setText("现金:￥" + mPriceFormatter.format(mTotalPrice));
            mConstraintVoucher.setVisibility(View.VISIBLE);
            mConstraintCoupon.setVisibility(View.VISIBLE);
        }
        displayOrderPrice();
    }

    /**
     * Recomputes the total shown. In score mode it is score × count plus freight in cash; in cash
     * mode it is price × count minus coupon and voucher, plus freight.
     */
    private void displayOrderPrice() {
        if (mPayType == PayType.SCORE) {
            int productScore = mProductScore * mProductCount ;
            //两者都支付（产生了邮费）
            mTvTotalPrice.setText(productScore + "积分" + " + ￥" + mPriceFormatter.format(mFreight));
        } else {
            // Example: price 30, count 2 gives 60; a coupon taking off 10 and a voucher of 5 leave
            // 45; with freight 8 the total shows 53.00.
            double couponPrice = 0;
            double voucherPrice = 0;
            if (mCoupon != null) couponPrice = mCoupon.getJianPrice();
            if (mVoucher != null) voucherPrice = mVoucher.getPrice();
            double productPrice = mProductPrice * mProductCount;
            double result = productPrice - couponPrice - voucherPrice;
            // Discounts cannot push the goods amount below zero. A coupon of 50 plus a voucher of
            // 20 on 60 leaves 0, so only the freight is charged.
            if (result < 0) result = 0;
            mTvTotalPrice.setText("￥" + mPriceFormatter.format(mFreight + result));
        }
    }

    /**
     * Updates the pay type on the root product at index 0 and redraws only that row. It does
     * nothing when the list is empty or the first row is not a product layout.
     */
    private void refreshProductList() {
        if (!mProductList.isEmpty()) {
            ConfirmOrderProduct product = mProductList.get(0);
            if (product != null && product.layoutId == ConfirmOrderProduct.LAYOUT_PRODUCT) {
                product.setPayType(mPayType);
                mAdapter.notifyItemChanged(0);
            }
        }
    }


    /**
     * The voucher and coupon picker dialogs. Each stays null until its first successful response
     * and is replaced when a later response arrives.
     */
    private TListDialog mTListDialogVoucher;
    private TListDialog mTListDialogCoupon;
    private TextView mTxtValueVoucher; // 代金券后面的 value
    private ConstraintLayout mConstraintVoucher; //代金券
    private List<Voucher> mVoucherList = new ArrayList<>();
    private List<Coupon> mCouponList = new ArrayList<>();
    /**
     * Cash goods total, price × count, set in displayByPayType and sent as the amount in the
     * voucher and coupon queries.
     */
    private double mTotalPrice; //用现金支付的总价
    /**
     * The chosen voucher, null until the user picks one; it feeds both displayOrderPrice and
     * submit.
     */
    private Voucher mVoucher;
    private ConstraintLayout mConstraintCoupon; //优惠券
    private TextView mTxtValueCoupon; // 优惠券后面的 value
    private ConstraintLayout mConstraintFreight; //邮费
    /**
     * The chosen coupon; its getJianPrice value is subtracted from the cash total.
     */
    private Coupon mCoupon;

    /**
     * Fetches vouchers for the cash total and keeps those mapped as AVAILABLE, then builds a
     * bottom-sheet list dialog for choosing one.
     */
    private void getVouchers() {
        ApiUtil.getVoucherByType("" + mUserId, "3", mIds, "" + mTotalPrice, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                if (result != null && result.result == ResponseResult.SUCCESS) {
                    GetVoucherByTypeResponse getVoucherByTypeResponse = (GetVoucherByTypeResponse) result;
                    List<VoucherModel> lists = getVoucherByTypeResponse.lists;
                    if (lists!=null){
                        List<Voucher> voucherList = DataMapper.myVouchers(lists,CouponState.AVAILABLE);
                        if (voucherList != null){
                            // The list is replaced, not appended to, because the dialog adapter is
                            // built on this same list instance.
                            mVoucherList.clear();
                            mVoucherList.addAll(voucherList);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty result only changes the label; the dialog is still
                                    // built and opens with an empty list.
                                    if (mVoucherList.isEmpty())
                                        mTxtValueVoucher.setText("暂无可用");
                                    // Full width and 40% of screen height, anchored to the bottom;
                                    // the title and the close action are bound below.
                                    mTListDialogVoucher = new TListDialog.Builder(getSupportFragmentManager())
                                            .setListLayoutRes(R.layout.common_dialog_title_list_close, 1) //RecyclerView 必须传 spanCount
                                            .setScreenWidthAspect(ConfirmCourseOrderActivity.this, 1.0f)
                                            .setScreenHeightAspect(ConfirmCourseOrderActivity.this, 0.4f)
                                            .setGravity(Gravity.BOTTOM)
                                            .setAdapter(new TBaseAdapter<Voucher>(R.layout.item_voucher, mVoucherList) {
                                                @Override
                                                protected void onBind(BindViewHolder holder, int position, Voucher bean) {
                                                    IconTextView iconCheck = holder.getView(R.id.icon);
                                                    holder.setText(R.id.txt, "￥" + bean.getPrice() + "，" + bean.getType());
                                                    holder.setText(R.id.txt_date, bean.getEndDate());
                                                    iconCheck.setVisibility(bean.isChecked() ? View.VISIBLE : View.INVISIBLE);
                                                }
                                            })
                                            .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<Voucher>() {
                                                @Override
                                                public void onItemClick(BindViewHolder holder, int position, Voucher bean, TDialog tDialog) {
                                                    // Single choice by object identity: only the tapped
                                                    // voucher is marked checked, and the check icon is
                                                    // drawn from that flag on rebind.
                                                    for (Voucher voucher : mVoucherList) {
                                                        if (voucher == bean)
                                                            voucher.setChecked(true);
                                                        else
                                                            voucher.setChecked(false);
                                                    }
                                                    // Storing the pick and refreshing the total right
                                                    // away means the next submit sends this voucher's
                                                    // id.
                                                    mVoucher = bean;
                                                    mTxtValueVoucher.setText("￥" + bean.getPrice() + "，" + bean.getType());
                                                    displayOrderPrice();
                                                    tDialog.dismiss();
                                                }
                                            })
                                            .setOnBindViewListener(new OnBindViewListener() {
                                                @Override
                                                public void bindView(BindViewHolder viewHolder) {
                                                    viewHolder.setText(R.id.txt_title, R.string.voucher);
                                                }
                                            })
                                            .addOnClickListener(R.id.txt_cancel) //设置 Item 里视图 id 的点击事件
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
                    }
                }
            }
        });

    }

    /**
     * Mirrors getVouchers for coupons: it fetches coupons available for the cash total and builds
     * their single-choice picker.
     */
    private void getCoupons() {
        ApiUtil.getAvailableCouponList("" + mUserId,"3",mIds, "" + mTotalPrice, new OnGsonObjListener() {
            @Override
            public void onGson(final BaseResult result) {
                // The instanceof check makes sure the cast below only runs on a coupon response.
                if (result.result == ResponseResult.SUCCESS && result instanceof AvailableCouponResult) {
                    AvailableCouponResult availableCouponResult = (AvailableCouponResult) result;
                    List<CouponModel> lists = availableCouponResult.lists;
                    if (lists != null) {
                        List<Coupon> couponList = DataMapper.myCoupons(lists,CouponState.AVAILABLE);
                        if (couponList != null) {
                            // The list is replaced in place because the picker adapter is bound to
                            // this same list object.
                            mCouponList.clear();
                            mCouponList.addAll(couponList);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCouponList.isEmpty())
                                        mTxtValueCoupon.setText("暂无可用");
                                    mTListDialogCoupon = new TListDialog.Builder(getSupportFragmentManager())
                                            .setListLayoutRes(R.layout.common_dialog_title_list_close, 1) //RecyclerView 必须传 spanCount
                                            .setScreenWidthAspect(ConfirmCourseOrderActivity.this, 1.0f)
                                            .setScreenHeightAspect(ConfirmCourseOrderActivity.this, 0.4f)
                                            .setGravity(Gravity.BOTTOM)
                                            .setAdapter(new TBaseAdapter<Coupon>(R.layout.item_voucher, mCouponList) {
                                                @Override
                                                protected void onBind(BindViewHolder holder, int position, Coupon bean) {
                                                    IconTextView iconCheck = holder.getView(R.id.icon);
                                                    // Each row shows the threshold and the reduction
                                                    // from getManPrice and getJianPrice; only the
                                                    // reduction is used in the total.
                                                    holder.setText(R.id.txt, "满" + bean.getManPrice() + "减" + bean.getJianPrice() + "，" + bean.getType());
                                                    holder.setText(R.id.txt_date, bean.getEndDate());
                                                    iconCheck.setVisibility(bean.isChecked() ? View.VISIBLE : View.INVISIBLE);
                                                }
                                            })
                                            .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<Coupon>() {
                                                @Override
                                                public void onItemClick(BindViewHolder holder, int position, Coupon bean, TDialog tDialog) {
                                                    // Marks only the tapped coupon as checked and clears
                                                    // the rest, so one coupon is selected at a time.
                                                    for (Coupon coupon : mCouponList) {
                                                        if (coupon == bean)
                                                            coupon.setChecked(true);
                                                        else
                                                            coupon.setChecked(false);
                                                    }
                                                    // The picked coupon replaces any earlier one, and
                                                    // the total is recomputed before the dialog closes.
                                                    mCoupon = bean;
                                                    mTxtValueCoupon.setText("满" + bean.getManPrice() + "减" + bean.getJianPrice() + "，" + bean.getType());
                                                    displayOrderPrice();
                                                    tDialog.dismiss();
                                                }
                                            })
                                            .setOnBindViewListener(new OnBindViewListener() {
                                                @Override
                                                public void bindView(BindViewHolder viewHolder) {
                                                    viewHolder.setText(R.id.txt_title, R.string.coupon);
                                                }
                                            })
                                            .addOnClickListener(R.id.txt_cancel) //设置 Item 里视图 id 的点击事件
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
                    }
                }
            }
        });

    }
}
