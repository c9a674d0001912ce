/*
 * Shows the order confirmation screen for a single product bought with cash or points, loads its
 * extra items, address, postage, coupons and vouchers from the server, and submits the order.
 * onCreate reads the intent extras and starts two independent request chains. The first is
 * getAddresses, then displayAddress, then getPostage. The second is getProducts, then getCoupons
 * and getVouchers. Each chain ends in calculate, which reads the shared fields mFreight, mCoupon,
 * mVoucher and the product fields to refresh the total. Network callbacks hand UI work to
 * runOnUiThread, and a successful submit opens PayActivity with the returned amount and payment
 * log id.
 */
package com.caldalix.salesandmarket.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import okhttp3.Response;

/**
 * Screen that collects the order details and builds the buyOndemand request. Click handling for
 * the address row, the coupon and voucher rows and the submit button is routed through onClick.
 */
public class ConfirmProductOrderActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = "ConfirmCourse";

  // IntentExtra
  public static final String IDS = "ids";
  public static final String IS_HOME = "is_home";
  public static final String IS_BUY_NOW = "IS_BUY_NOW";
  /**
   * Defaults to true; when false, onCreate skips the default address request and isSubmitOk no
   * longer demands a chosen address.
   */
  public static final String IS_ADDRESS_NEEDED = "IS_ADDRESS_NEEDED";
  public static final String PRODUCT_TYPE = "PRODUCT_TYPE";
  public static final String PRODUCT_ID = "PRODUCT_ID";
  public static final String PRODUCT_IMG_URL = "PRODUCT_IMG_URL";
  public static final String PRODUCT_NAME = "PRODUCT_NAME";
  public static final String PRODUCT_PRICE = "PRODUCT_PRICE";
  /**
   * Read as an int in onCreate, where 1 (also the default) means cash and every other value means
   * points.
   */
  public static final String PAY_TYPE = "PAY_TYPE";
  public static final String PRODUCT_COUNT = "PRODUCT_COUNT";
  public static final String PRODUCT_SCORE = "PRODUCT_SCORE";

  // ActivityForResult
  private static final int SELECT_ADDRESS = 1;

  private boolean mIsHome;
  private boolean mIsBuyNow;
  private boolean mIsAddressNeeded;
  /**
   * Passed unchanged as the ids argument of the coupon, voucher and postage queries; onCreate
   * reads it without a default, so it may be null.
   */
  private String mIds;
  /**
   * Raw type code sent to the order and postage calls; getProducts also maps it to a separate
   * goods type code for the gift lookup.
   */
  private int mProductType;
  private int mProductId;
  private String mProductImgUrl;
  private String mProductName;
  private double mProductPrice;
  private int mProductCount;
  /**
   * Points per unit, used only when paying with points; calculate multiplies it by mProductCount.
   */
  private int mProductScore;

  private LinearLayoutCompat mLinearAddress;
  private ImageView mImgAddress;
  private TextView mTextName;
  private TextView mTextPhone;
  private TextView mTextAddress;
  private RecyclerView mRecyclerView;
  private TextView mTvTotalPrice;
  private Button mBtnSubmit;
  private ConstraintLayout mConstraintVoucher;
  private TextView mTxtValueVoucher;
  private ConstraintLayout mConstraintCoupon;
  private TextView mTxtValueCoupon;
  private ConstraintLayout mConstraintFreight;
  private TextView mTxtValueFreight;
  private EditText edit_remark;


  private List<ConfirmOrderProduct> mList = new ArrayList<>();
  private ConfirmOrderProductAdapter2 mAdapter;

  private TListDialog mTListDialogVoucher;
  /**
   * Null until the user picks a voucher in the dialog; calculate subtracts its price and submit
   * sends its id, or an empty string when none.
   */
  private Voucher mVoucher;
  private TListDialog mTListDialogCoupon;
  private Coupon mCoupon;
  /**
   * The same list instance is handed to the voucher dialog adapter, so getVouchers clears and
   * refills it in place rather than replacing it.
   */
  private List<Voucher> mVoucherList = new ArrayList<>();
  private List<Coupon> mCouponList = new ArrayList<>();

  /**
   * Stays 0 until getPostage answers, so totals computed before that exclude postage.
   */
  private double mFreight;
  /**
   * Written only by calculate and clamped at 0; getCoupons and getVouchers send its value at the
   * time they run as the order amount.
   */
  private double mTotalPrice;

  private int mUserId;

  private TDialog mTDialog;
  /**
   * 0 until displayAddress shows an address; the placeholder built in getAddresses also has id 0,
   * so isSubmitOk keeps rejecting the order.
   */
  private int mAddressId;

  /**
   * Replaced in onCreate from the PAY_TYPE extra; drives which rows are shown, how calculate
   * totals and the flag sent on submit.
   */
  private PayType mPayType = PayType.CASH;

  private DecimalFormat mPriceFormatter = new DecimalFormat("0.00");

  /**
   * Reads the intent extras and the stored user id, sets up the views, hides the coupon and
   * voucher rows when paying with points, then starts the address and product request chains
   * before wiring the click listeners.
   */
  @SuppressLint("SetTextI18n")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_confirm_order);

    // toolbar
    Toolbar toolbar = findViewById(R.id.toolbar);
    Utility.initActionBar(this, toolbar);

    // UI 组件初始化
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

    // Progress dialog shown by submit and dismissed when the order callback arrives, whatever the
    // outcome.
    mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);

    // RecyclerView 初始化
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(OrientationHelper.VERTICAL);
    mRecyclerView.setLayoutManager(layoutManager);
    mAdapter = new ConfirmOrderProductAdapter2();
    mRecyclerView.setAdapter(mAdapter);

    // Intent Extra
    Intent intent = getIntent();
    mIds = intent.getStringExtra(IDS);
    mIsHome = intent.getBooleanExtra(IS_HOME, true);
    mIsBuyNow = intent.getBooleanExtra(IS_BUY_NOW, false);
    mIsAddressNeeded = intent.getBooleanExtra(IS_ADDRESS_NEEDED, true);
    mProductType = intent.getIntExtra(PRODUCT_TYPE, 0);
    mProductId = intent.getIntExtra(PRODUCT_ID, 0);
    mProductImgUrl = intent.getStringExtra(PRODUCT_IMG_URL);
    mProductName = intent.getStringExtra(PRODUCT_NAME);
    mProductPrice = intent.getDoubleExtra(PRODUCT_PRICE, 0);
    // Only the value 1 selects cash, so a missing extra (default 1) means cash and, for example, 2
    // means points.
    int payType = intent.getIntExtra(PAY_TYPE, 1);
    mPayType = payType == 1 ? PayType.CASH : PayType.SCORE;
    mProductCount = intent.getIntExtra(PRODUCT_COUNT, 1);
    mProductScore = intent.getIntExtra(PRODUCT_SCORE, 0);
    LogUtil.w(TAG, "mProductScore=" + mProductScore);

    // Falls back to 0 when no user id is stored; that 0 is then sent in every request.
    mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);

    // Coupons and vouchers only apply to cash orders, so their rows and click targets are hidden
    // for points.
    if (mPayType == PayType.CASH) {
      mConstraintVoucher.setVisibility(View.VISIBLE);
      mConstraintCoupon.setVisibility(View.VISIBLE);
    } else {
      mConstraintVoucher.setVisibility(View.GONE);
      mConstraintCoupon.setVisibility(View.GONE);
    }

    // Address and product loading run in parallel, and their callbacks may arrive in either order;
    // calculate is rerun by each.
    if (mIsAddressNeeded) {
      getAddresses();
    }
    getProducts();

    mLinearAddress.setOnClickListener(this);
    mBtnSubmit.setOnClickListener(this);
    mConstraintVoucher.setOnClickListener(this);
    mConstraintCoupon.setOnClickListener(this);
  }

  /**
   * Dispatches clicks on the four views registered at the end of onCreate by view id.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.linear_address: {
        Intent intent = new Intent(this, SelectAddressActivity.class);
        startActivityForResult(intent, SELECT_ADDRESS);
        break;
      }
      case R.id.constraint_voucher: {
        // The dialogs exist only after getCoupons or getVouchers has received a list, so taps made
        // before then do nothing.
        if (mTListDialogVoucher != null) {
          mTListDialogVoucher.show();
        }
        break;
      }
      case R.id.constraint_coupon: {
        if (mTListDialogCoupon != null) {
          mTListDialogCoupon.show();
        }
        break;
      }
      case R.id.btn_submit: {
        // Submission is blocked with a toast when an address is required but none has a positive
        // id.
        if (isSubmitOk()) {
          submit();
        }
        break;
      }
      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The address picker returns its choice under the "select_address" extra; showing it also
    // triggers a new postage query for that address.
    if (requestCode == SELECT_ADDRESS && resultCode == RESULT_OK) {
      SelectAddress address = data.getParcelableExtra("select_address");
      displayAddress(address);
    }
  }

  /**
   * Requests the user's default address with signed query parameters and shows it, or a
   * placeholder when the server returns no address.
   */
  private void getAddresses() {
    // The signature is built from this map, so each parameter is added both to the URL and to the
    // map in the same order; the LinkedHashMap keeps that insertion order.
    LinkedHashMap<String, String> map = new LinkedHashMap<>();
    String url = "http://203.0.113.10:80/api/account/getDefaultAddress";
    url = StringUtil.addURLParam(url, "userId", mUserId+"");
    map.put("userId", mUserId+"");
    url = StringUtil.addURLParam(url, "isDefault", "1");
    map.put("isDefault", "1");
    // The sign parameter is computed over userId and isDefault only and appended last.
    url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(map));
    LogUtil.w("getAddresses",url);
    okhttp3.Callback callback = new okhttp3.Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // On failure the stack trace is printed and the address views keep whatever they showed
        // before.
        e.printStackTrace();
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        // The body is read as text and parsed only if Utility.isJson accepts it; any other body is
        // ignored.
        String responseText = response.body().string();
        if (Utility.isJson(responseText)) {
          Gson gson = new Gson();
          DefaultAddressResult result = gson.fromJson(responseText, DefaultAddressResult.class);
          // Only a success result changes the display; other results leave the address area
          // untouched.
          if (result.result == ResponseResult.SUCCESS) {
            AddressModel address = result.data;
            if (address != null) {
              displayAddress(DataMapper.address(address));
            } else {
              // The placeholder has id 0 and the prompt text as its name, so the user sees the
              // prompt and isSubmitOk still fails until an address is picked.
              displayAddress(new SelectAddress(0,"请选择收货地址","","",false));
            }
          }
        }
      }
    };
    // displayAddress posts to the UI thread itself, so the callback can call it from whatever
    // thread HttpUtil delivers on.
    HttpUtil.sendOkHttpRequest(url, callback);
  }

  /**
   * Builds the list shown in the RecyclerView: the purchased product first, followed by any gift
   * items the server returns for it, then computes the total and loads coupons and vouchers.
   */
  private void getProducts() {
    int goodsType = 0;
    // Maps the product type to the goods type code the gift lookup expects: 1 becomes 5, 2 becomes
    // 1, 4 becomes 3 and 8 becomes 4. Any other type sends 0; for example, type 2 sends "1".
    switch (mProductType) {
      case 1:
        goodsType = 5;
        break;
      case 2:
        goodsType = 1;
        break;
      case 4:
        goodsType = 3;
        break;
      case 8:
        goodsType = 4;
        break;
      default:
        break;
    }

    ApiUtil.isHasMaizeng("" + mProductId, "" + goodsType, new OnGsonObjListener() {
      @Override
      public void onGson(BaseResult result) {
        IsHasMaizengResult response = (IsHasMaizengResult) result;
        // A null response leaves the list empty, and in that case calculate, getCoupons and
        // getVouchers are not called from here.
        if (response != null) {
          List<MaizengModel> data = response.data;

          List<ConfirmOrderProduct> buyGifts = new ArrayList<>();
          // The same mapping is repeated here so that the product row carries the goods type code.
          int goodsType = 0;
          switch (mProductType) {
            case 1:
              goodsType = 5;
              break;
            case 2:
              goodsType = 1;
              break;
            case 4:
              goodsType = 3;
              break;
            case 8:
              goodsType = 4;
              break;
            default:
              break;
          }

          // The main row is built from the intent extras, with the product price passed in both
          // price positions and mPayType and mProductScore attached.
          ConfirmOrderProduct product = new ConfirmOrderProduct(
              ConfirmOrderProduct.LAYOUT_PRODUCT, "" ,
              mProductId, mProductPrice, mProductImgUrl, mProductPrice, mProductCount,
              mProductName, 0, "", goodsType, mPayType, mProductScore);
          buyGifts.add(product);
          if (data != null) {
            // Gift entries are appended after the main product, so the main product is always the
            // first row.
            List<ConfirmOrderProduct> list = DataMapper.buyGifts2(data);
            buyGifts.addAll(list);
          }

          // The adapter and total views must be updated on the UI thread because this listener may
          // run elsewhere.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mAdapter.setNewData(buyGifts);
              calculate();
              // Coupons and vouchers are requested only after calculate has set mTotalPrice,
              // because both queries send that total as the order amount.
              getCoupons();
              getVouchers();
            }
          });

        }
      }
    });
  }

  /**
   * Fetches the coupons usable for this order and builds the bottom-sheet dialog that lets the
   * user pick one.
   */
  private void getCoupons() {
    // The amount sent is mTotalPrice as it stands now, which includes postage only if getPostage
    // has already answered.
    ApiUtil.getAvailableCouponList("" + mUserId, "1", mIds,
        "" + mTotalPrice, new OnGsonObjListener() {
          @Override
          public void onGson(BaseResult result) {
            if (result.result == ResponseResult.SUCCESS) {
              if (result instanceof AvailableCouponResult) {
                AvailableCouponResult availableCouponResult = (AvailableCouponResult) result;
                List<CouponModel> data = availableCouponResult.lists;
                if (data != null) {
                  List<Coupon> list = DataMapper.myCoupons(data, CouponState.AVAILABLE);
                  if (list != null) {
                    // Refilled in place because the dialog adapter created below holds this same
                    // list.
                    mCouponList.clear();
                    mCouponList.addAll(list);
                    runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        // An empty list shows the "none available" text but still builds a dialog,
                        // which then opens with no rows.
                        if (mCouponList.isEmpty()) {
                          mTxtValueCoupon.setText("暂无可用");
                        }
                        // Each call replaces any earlier coupon dialog; the sheet spans the full
                        // width, 40% of the height, and sits at the bottom.
                        mTListDialogCoupon = new TListDialog.Builder(getSupportFragmentManager())
                            .setListLayoutRes(R.layout.common_dialog_title_list_close, 1)
                            .setScreenWidthAspect(ConfirmProductOrderActivity.this, 1.0f)
                            .setScreenHeightAspect(ConfirmProductOrderActivity.this, 0.4f)
                            .setGravity(Gravity.BOTTOM)
                            .setAdapter(new TBaseAdapter<Coupon>(R.layout.item_voucher, mCouponList) {
                              @Override
                              protected void onBind(BindViewHolder holder, int position,
                                                    final Coupon bean) {
                                IconTextView iconCheck = holder.getView(R.id.icon);
                                // Each row reads "spend X, save Y" followed by the coupon type,
                                // with the end date on the second line and the check icon shown
                                // only when the coupon is selected.
                                holder.setText(R.id.txt, "满" + bean.getManPrice() + "减" + bean.getJianPrice()+ "，" + bean.getType());
                                holder.setText(R.id.txt_date, bean.getEndDate());
                                iconCheck.setVisibility(bean.isChecked() ? View.VISIBLE : View.INVISIBLE);
                              }
                            })
                            .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<Coupon>() {
                              @Override
                              public void onItemClick(BindViewHolder holder, int position,
                                                      Coupon bean, TDialog tDialog) {
                                // Coupons are compared by identity, so exactly the tapped coupon
                                // ends up checked and all others are unchecked.
                                for (Coupon item : mCouponList) {
                                  if (item == bean) {
                                    item.setChecked(true);
                                  } else {
                                    item.setChecked(false);
                                  }
                                }
                                mCoupon = bean;
                                mTxtValueCoupon.setText("满" + bean.getManPrice() + "减" + bean.getJianPrice()+ "，" + bean.getType());
                                // Recalculates with the new discount before closing; the coupon
                                // list itself is not requested again.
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
                              public void onViewClick(BindViewHolder viewHolder, View view,
                                                      TDialog tDialog) {
                                switch (view.getId()) {
                                  case R.id.txt_cancel:
                                    tDialog.dismiss();
                                    break;
                                  default:
                                    break;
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
          }
        });
  }

  /**
   * Fetches the vouchers usable for this order and builds their selection dialog in the same way
   * as getCoupons, using the same amount rule.
   */
  private void getVouchers() {
    ApiUtil.getVoucherByType("" + mUserId, "1", mIds,
        "" + mTotalPrice, new OnGsonObjListener() {
          @Override
          public void onGson(BaseResult result) {
            // Results are checked for null and success before the cast; anything else leaves
            // mVoucherList and the dialog unchanged.
            if (result != null && result.result == ResponseResult.SUCCESS) {
              GetVoucherByTypeResponse response = (GetVoucherByTypeResponse) result;
              List<VoucherModel> data = response.lists;
              if (data != null) {
                List<Voucher> list = DataMapper.myVouchers(data, CouponState.AVAILABLE);
                if (list != null) {
                  mVoucherList.clear();
                  mVoucherList.addAll(list);
                  runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      if (mVoucherList.isEmpty()) {
                        mTxtValueVoucher.setText("暂无可用");
                      }
                      mTListDialogVoucher = new TListDialog.Builder(getSupportFragmentManager())
                          .setListLayoutRes(R.layout.common_dialog_title_list_close, 1)
                          .setScreenWidthAspect(ConfirmProductOrderActivity.this, 1.0f)
                          .setScreenHeightAspect(ConfirmProductOrderActivity.this, 0.4f)
                          .setGravity(Gravity.BOTTOM)
                          .setAdapter(new TBaseAdapter<Voucher>(R.layout.item_voucher, mVoucherList) {
                            @Override
                            protected void onBind(BindViewHolder holder, int position,
                                                  final Voucher bean) {
                              IconTextView iconCheck = holder.getView(R.id.icon);
                              // Each row shows the voucher value with a yuan sign, followed by its
                              // type.
                              holder.setText(R.id.txt, "￥" + bean.getPrice() + "，"+ bean.getType());
                              holder.setText(R.id.txt_date, bean.getEndDate());
                              iconCheck.setVisibility(bean.isChecked() ? View.VISIBLE : View.INVISIBLE);
                            }
                          })
                          .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<Voucher>() {
                            @Override
                            public void onItemClick(BindViewHolder holder, int position, Voucher bean,
                                                    TDialog tDialog) {
                              // Single selection by identity: only the tapped voucher is checked;
                              // it becomes mVoucher and its value is shown in the row.
                              for (Voucher item : mVoucherList) {
                                if (item == bean) {
                                  item.setChecked(true);
                                } else {
                                  item.setChecked(false);
                                }
                              }
                              mVoucher = bean;
                              mTxtValueVoucher.setText("￥" + bean.getPrice()+ "，" + bean.getType());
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
                            public void onViewClick(BindViewHolder viewHolder, View view,
                                                    TDialog tDialog) {
                              switch (view.getId()) {
                                case R.id.txt_cancel:
                                  tDialog.dismiss();
                                  break;
                                default:
                                  break;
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
   * Recomputes the payable total from price or points, discounts and freight, then writes the
   * formatted result into the total view.
   */
  @SuppressLint("SetTextI18n")
  private void calculate() {
    double productTotal = 0;
    int scoreTotal = 0;
    if (mPayType == PayType.CASH) {
      // Cash orders total price times count; points orders leave productTotal at 0 and total
      // points instead.
      productTotal = mProductPrice * mProductCount;
    } else
      scoreTotal = mProductScore * mProductCount;
    double couponDiscount = mCoupon != null ? mCoupon.getJianPrice() : 0;
    double voucherDiscount = mVoucher != null ? mVoucher.getPrice() : 0;
    // For example, a price of 50 times 2, a coupon saving 10, a voucher of 5 and freight of 8
    // gives 100 - 10 - 5 + 8 = 93, shown as "93.00".
    mTotalPrice = productTotal - couponDiscount - voucherDiscount + mFreight;

    // 不允许负数价格出现
    if (mTotalPrice < 0) {
      mTotalPrice = 0;
    }
    // Cash shows mTotalPrice with two decimals; points show points plus freight. For example, 300
    // points times 2 with freight 8 gives "600积分 + ￥8.00".
    if (mPayType == PayType.CASH) {
      DecimalFormat priceFormat = new DecimalFormat("0.00");
      mTvTotalPrice.setText(String.valueOf(priceFormat.format(mTotalPrice)));
    } else
      mTvTotalPrice.setText(scoreTotal + "积分 + ￥" + mPriceFormatter.format(mFreight));
  }

  /**
   * Shows an address and keeps its id; the work runs on the UI thread so network callbacks can
   * call it directly.
   */
  private void displayAddress(final SelectAddress address) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mAddressId = address.getId();
        mTextName.setText(address.getName());
        mTextPhone.setText(address.getPhone());
        mTextAddress.setText(address.getAddress());
        // Postage depends on the address, so every address change refetches it, which in turn
        // reruns calculate.
        getPostage();
      }
    });
  }

  /**
   * Returns false and shows a toast only when an address is required and mAddressId is not
   * positive; otherwise the order may be submitted.
   */
  private boolean isSubmitOk() {
    boolean isOk = true;
    if (mIsAddressNeeded) {
      if (mAddressId <= 0) {
        Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
        isOk = false;
      }
    }
    return isOk;
  }

  /**
   * Sends the order and, on success, opens PayActivity and closes this screen.
   */
  private void submit() {
    mTDialog.show();
    // The user id is read again from preferences here rather than taken from mUserId.
    int userId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);
    String s = edit_remark.getEditableText().toString();
    // Unselected coupon and voucher ids are sent as empty strings. The pay flag is "0" for cash
    // and "1" for points, and the remark text comes from the edit box.
    ApiUtil.buyOndemand(String.valueOf(userId), String.valueOf(mProductId), String.valueOf(mProductType),
        mCoupon == null ? "" : "" + mCoupon.getId(),
        mVoucher == null ? "" : "" + mVoucher.getId(),
        String.valueOf(mAddressId),mPayType == PayType.CASH?"0":"1",String.valueOf(mProductCount), s,
        new OnGsonObjListener() {
          @Override
          public void onGson(BaseResult result) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // The progress dialog is dismissed first, so it closes on success, on error and on
                // a null response alike.
                mTDialog.dismiss();
                SubscribeResult response = (SubscribeResult) result;
                if (response != null) {
                  if (response.result == ResponseResult.SUCCESS) {
                    SubscribeModel data = response.data;
                    if (data != null) {
                      Intent intent = new Intent(ConfirmProductOrderActivity.this, PayActivity.class);
                      intent.putExtra("amount", data.totalPrice);

                      intent.putExtra("entry", PayActivity.ENTRY_SHOP_PRODUCT);

                      // If the payment log id cannot be parsed as an integer, PayActivity receives
                      // -1.
                      int id = -1;
                      try {
                        id = Integer.parseInt(data.paylogId);
                      } catch (NumberFormatException e) {
                        e.printStackTrace();
                      }
                      intent.putExtra("pay_log_id", id);
                      startActivity(intent);
                      // Finishing removes this screen, so pressing back from payment does not
                      // return to the confirmation page.
                      finish();
                    }
                  } else {
                    // A failed result shows the server message and keeps the screen open so the
                    // user can retry.
                    Toast.makeText(ConfirmProductOrderActivity.this, result.msg, Toast.LENGTH_SHORT)
                        .show();
                  }
                }
              }
            });
          }
        });
  }

  /**
   * Asks the server for postage for the current address, product type and count, then shows it and
   * reruns calculate.
   */
  private void getPostage() {
    ApiUtil.getPostageByOndemand("" + mUserId, mIds, "" + mProductType, "" + mAddressId, String.valueOf(mProductCount), new OnGsonObjListener() {
      @Override
      public void onGson(BaseResult result) {
        final GetPostageByOndemandResponse response = (GetPostageByOndemandResponse) result;
        if (response != null) {
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mTxtValueFreight.setText("￥" + StringUtil.formatPrice(response.data));
              // mFreight is updated before calculate runs so that the new postage is included in
              // the total.
              mFreight = response.data;
              calculate();
            }
          });
        }
      }
    });
  }
}
