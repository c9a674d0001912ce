/*
 * Loads one product's detail, by the id passed in the launching intent, and shows it as an
 * auto-turning image banner, title lines, price and score labels, an HTML description in a WebView
 * and a provider line. The overridden hooks supply the layout, read the intent and preferences,
 * bind views and set the banner height. refresh's network callback stores name, picture, price,
 * score and pay type in fields, then posts the view updates to the UI thread. Tapping buy opens a
 * reused dialog seeded from those fields, and its callbacks can change the pay type or start
 * ConfirmProductOrderActivity with the product data as extras.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.bean.ShopProductBanner;
import com.caldalix.salesandmarket.data.holder.ShopProductBannerHolder;
import com.caldalix.salesandmarket.data.net.model.GoodsDetailModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.GoodsDetailResult;
import com.caldalix.salesandmarket.ui.common.activity.SimpleBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.constant.PayType;
import com.caldalix.salesandmarket.util.constant.ProductType;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.ArrayList;
import java.util.List;

public class ShopProductDetailActivity extends SimpleBaseActivity implements View.OnClickListener {
    private static final String TAG = "ProductDetail";
    /**
     * Intent extra key for the product id; if the extra is absent the id falls back to 0.
     */
    public static final String PRODUCT_ID = "PRODUCT_ID";
    private int mProductId;
    private static final float MAIN_IMG_ASPECT_RATIO = 1.6544851F; // Banner的合适宽高比
    private ConvenientBanner mBanner;
    private TextView mTxtTitle;
    private TextView mTxtSubtitle;
    private TextView mTxtSoldCount;
    private WebView mWeb1;
    private TextView mTxtPrice;
    private TextView mTxtScore;
    private Button mBtnBuy;
    private List<ShopProductBanner> mBannerList = new ArrayList<>();
    /**
     * Delay in milliseconds between automatic banner page turns.
     */
    private static final long TURNING_TIME = 5000;
    private double mPresentPrice;
    /**
     * Holds CASH until a detail response or the dialog's payment-method callback changes it.
     */
    private PayType mPayType = PayType.CASH;
    private int mScore;
    private TextView mTxtProvider;
    private int mUserId;
    private ShopProductDetailDialog mShopProductDetailDialog;
    private static final String SHOP_PRODUCT_DETAIL_DIALOG_TAG = "SHOP_PRODUCT_DETAIL_DIALOG_TAG";
    private String mProductName;
    private String mProductPic;
    /**
     * Set from the loaded detail and passed to the dialog so it knows which payment options exist.
     */
    private boolean mIsPriceAvailable;
    private boolean mIsScoreAvailable;

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_shop_product_detail;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mProductId = intent.getIntExtra(PRODUCT_ID, 0);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = preferences.getInt("user_id", 0);
    }

    @Override
    protected void initViews() {
        mBanner = (ConvenientBanner) findViewById(R.id.banner);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mTxtSubtitle = (TextView) findViewById(R.id.txtSubtitle);
        mTxtSoldCount = (TextView) findViewById(R.id.txtSoldCount);
        mWeb1 = (WebView) findViewById(R.id.web1);
        mBtnBuy = (Button) findViewById(R.id.btnBuy);
        mTxtPrice = (TextView) findViewById(R.id.txtScore);
        mTxtProvider = (TextView) findViewById(R.id.imgHouse);
        mTxtScore = (TextView) findViewById(R.id.txtScore2);

        // Banner height is derived from the screen width; for example, a 1080-pixel width gives
        // 1080 / 1.6544851 ≈ 652.78, truncated to 652.
        int mainImgHeight = (int) (getResources().getDisplayMetrics().widthPixels / MAIN_IMG_ASPECT_RATIO);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mBanner.getLayoutParams();
        layoutParams.height = mainImgHeight;
        mBanner.setLayoutParams(layoutParams);

        // JavaScript is enabled so that scripts in the description page can run.
        mWeb1.getSettings().setJavaScriptEnabled(true);
        // 使用 WebViewClient，不然打开链接时会打开浏览器
        mWeb1.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void refresh() {
        ApiUtil.goodsDetail(String.valueOf(mProductId),
                new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                GoodsDetailResult response = (GoodsDetailResult) result;
                if (response != null && response.result == ResponseResult.SUCCESS) {
                    final GoodsDetailModel data = response.data;
                    if (data != null) {
                        List<String> imgUrls = data.imgUrls;
                        // The banner list is replaced only when the response has image URLs;
                        // otherwise the previous pages stay.
                        if (imgUrls != null) {
                            List<ShopProductBanner> banners = DataMapper.String2ShopProductBanner(imgUrls);
                            mBannerList.clear();
                            mBannerList.addAll(banners);
                        }
                        // These fields are written in the callback before the UI post, and the buy
                        // dialog and order intent read them later.
                        mProductPic = data.picUrl;
                        mProductName = data.name;
                        // Only paytype 1 maps to CASH, and any other value becomes SCORE; for
                        // example, 3 becomes SCORE and is sent on as 2 when buying.
                        mPayType = data.paytype == 1 ? PayType.CASH : PayType.SCORE;
                        mPresentPrice = data.presentPrice;
                        mScore = data.jifen;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // banner
                                if (mBanner.isTurning()) {
                                    mBanner.stopTurning();
                                }
                                mBanner.setPages(
                                        new CBViewHolderCreator<ShopProductBannerHolder>() {
                                            @Override
                                            public ShopProductBannerHolder createHolder() {
                                                return new ShopProductBannerHolder();
                                            }
                                        }, mBannerList)
                                        .setPageIndicator(new int[]{
                                                R.drawable.dot_normal,
                                                R.drawable.dot_focus
                                        });
                                if (!mBanner.isTurning()) {
                                    mBanner.startTurning(TURNING_TIME);
                                }

                                mTxtTitle.setText(data.name);
                                mTxtSubtitle.setText(data.title);
                                mTxtSoldCount.setText("已售：" + data.studentNum);

                                // INVISIBLE rather than GONE keeps the label's space in the layout
                                // when there is no cash price.
                                if (data.presentPrice > 0) {
                                    mTxtPrice.setVisibility(View.VISIBLE);
                                    mTxtPrice.setText("销售价：￥" + StringUtil.formatPrice(data.presentPrice));
                                    mIsPriceAvailable = true;
                                } else {
                                    mTxtPrice.setVisibility(View.INVISIBLE);
                                    mIsPriceAvailable = false;
                                }

                                if (data.jifen > 0) {
                                    mTxtScore.setVisibility(View.VISIBLE);
                                    findViewById(R.id.txtScoreLabel).setVisibility(View.VISIBLE);
                                    mTxtScore.setText(String.valueOf(data.jifen));
                                    mIsScoreAvailable = true;
                                } else {
                                    mTxtScore.setVisibility(View.INVISIBLE);
                                    findViewById(R.id.txtScoreLabel).setVisibility(View.INVISIBLE);
                                    mIsScoreAvailable = false;
                                }

                                // The separator between price and score appears only when both are
                                // positive.
                                if (data.presentPrice > 0 && data.jifen > 0) {
                                    findViewById(R.id.txtOr).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.txtOr).setVisibility(View.INVISIBLE);
                                }

                                // webview
                                mWeb1.loadDataWithBaseURL(null, data.introduce == null ? ""
                                        : StringUtil.getHtmlPage(data.introduce), "text/html", "utf-8", null);

                                mTxtProvider.setText(data.provider);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void setListeners() {
        mBtnBuy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBuy:
                // The dialog and its listener are created on the first tap only and reused
                // afterwards.
                if (mShopProductDetailDialog == null) {
                    mShopProductDetailDialog = ShopProductDetailDialog.newInstance();
                    mShopProductDetailDialog.setOnBuyClickListener(new ShopProductDetailDialog.OnBuyClickListener() {
                        @Override
                        public void onBuyClick(int productCount) {
                            Intent intent = new Intent(
                                    ShopProductDetailActivity.this,
                                    ConfirmProductOrderActivity.class);
                            intent.putExtra("IS_ADDRESS_NEEDED", true);
                            intent.putExtra("ids", "" + mProductId);
                            intent.putExtra("is_home", false);
                            intent.putExtra("IS_BUY_NOW", true);
                            intent.putExtra("PRODUCT_TYPE", ProductType.PHYSICAL);
                            intent.putExtra("PRODUCT_ID", mProductId);
                            intent.putExtra("PRODUCT_IMG_URL", mProductPic);
                            intent.putExtra("PRODUCT_NAME", mProductName);
                            intent.putExtra("PRODUCT_PRICE", mPresentPrice);
                            // The pay type goes back to a number, with CASH as 1 and SCORE as 2.
                            intent.putExtra("PAY_TYPE", mPayType == PayType.CASH ? 1 : 2);
                            intent.putExtra("PRODUCT_COUNT", productCount);
                            intent.putExtra("PRODUCT_SCORE", mScore);

                            startActivity(intent);
                        }

                        @Override
                        public void onPaymentMethodClick(PayType payType) {
                            // A payment method chosen in the dialog is kept here, so the next buy
                            // intent and the next dialog opening use it.
                            mPayType = payType;
                        }
                    });
                }
                // The dialog is re-seeded on every tap so it reflects the latest loaded detail and
                // pay type.
                mShopProductDetailDialog.setImgUrl(mProductPic);
                mShopProductDetailDialog.setPresentPrice(mPresentPrice);
                mShopProductDetailDialog.setScore(mScore);
                mShopProductDetailDialog.setPayType(mPayType);
                mShopProductDetailDialog.setIsPriceAvailable(mIsPriceAvailable);
                mShopProductDetailDialog.setIsScoreAvailable(mIsScoreAvailable);
                mShopProductDetailDialog.show(getSupportFragmentManager(), SHOP_PRODUCT_DETAIL_DIALOG_TAG);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        if (mBanner != null && mBanner.isTurning()) {
            mBanner.stopTurning();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        if (mBanner != null && !mBanner.isTurning()) {
            // Turning restarts only when banner pages exist, so nothing starts before the first
            // successful detail response fills mBannerList.
            if (!mBannerList.isEmpty()) {
                mBanner.startTurning(TURNING_TIME);
            }
        }
    }
}
