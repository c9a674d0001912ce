/*
 * Shows one magazine product, lets the user pick a version, package, quantity and payment method
 * in a bottom dialog, and then either adds it to the cart or goes straight to order confirmation.
 * onCreate builds the share and add-to-cart dialogs and starts refresh, whose background HTTP
 * response fills the package lists, the availability flags and the page views on the UI thread.
 * Later dialog taps read and change the shared fields mVersion, mPackage, mPayType and mCount.
 * calculate turns those fields into the displayed total, and submit sends them to
 * ApiUtil.addToCart. A separate menu path toggles the favorite state with signed requests, and
 * another shares a web page link through the WeChat SDK.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.PackageAdapter;
import com.caldalix.salesandmarket.data.adapter.ShareAdapter;
import com.caldalix.salesandmarket.data.bean.Package;
import com.caldalix.salesandmarket.data.bean.Share;
import com.caldalix.salesandmarket.data.net.model.BuySendModel;
import com.caldalix.salesandmarket.data.net.model.CollectionModel;
import com.caldalix.salesandmarket.data.net.model.PeriodicalDetailModel;
import com.caldalix.salesandmarket.data.net.response.AddToCartResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.PeriodicalDetailResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.PayType;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnCartProductCheckedChangeListener;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Most behaviour runs through mutable fields shared by the network callbacks, the dialog bind
 * listener and the dialog click listener. Each of these runs on the UI thread, because the network
 * results are posted with runOnUiThread before any field is touched.
 */
public class MagazineDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MagazineDetail";

    /**
     * Intent extra key holding the product id; onCreate reads it with a default of 0, and that
     * value is then sent as the id in every request.
     */
    public static final String PRODUCT_ID = "product_id";
    public static final String IS_BOUGHT_EBOOK = "IS_BOUGHT_EBOOK";

    /**
     * Tab selectors passed to switchPrices; any other byte value leaves both price tabs unchanged.
     */
    private static byte PRICE_PAPER = 1;
    private static byte PRICE_ELEC = 2;

    private int mUserId;
    private int mId;
    private String mTitle = "";
    /**
     * Selected version: paper is the default, and only the two version chips in the dialog change
     * it. It decides which package list is shown, which unit price and score calculate uses, the
     * cart type code sent by submit ("2" for paper, "16" for electronic), and whether the quantity
     * is locked to 1.
     */
    private int mVersion = VERSION_PAPER;
    private static final int VERSION_PAPER = 1;
    private static final int VERSION_ELEC = 2;
    /**
     * Quantity kept at 1 or more by the minus button and onDone; the plus button raises it with no
     * upper bound for the paper version.
     */
    private int mCount = 1;
    private String mProductImgUrl;

    private RequestOptions mRequestOptions = ImageUtil.getGlideNewsOptions();
    private TextView mTxtPrice, mTxtOriginalPrice, mTxtTitle, mTxtSales;
    private ImageView mImg;
    private TextView mTxtPricePaper, mTxtPriceElec;
    private WebView mWebView;

    private Button mBtn, mBtnBuy;
    private ImageButton mImgBtnCart;

    private TDialog mTDialogAddToCart;

    private TextView mTvToolbarTitle;

    private boolean mIsCollection;

    private MenuItem mMenuItemFavorite;
    private boolean mIsFavorite;

    /**
     * Packages offered for each version; the main product package built in refresh can be the same
     * object in both lists, so its isSelected flag is shared between them.
     */
    private List<Package> mPackagePaperList = new ArrayList<>();
    private List<Package> mPackageEList = new ArrayList<>();
    /**
     * Package the order is placed for; it stays null until refresh succeeds, and calculate,
     * displayInfoByPackage and isSubmitOk all depend on it being set.
     */
    private Package mPackage;
    private PackageAdapter mPackageAdapter;
    /**
     * Last computed cash total; refresh seeds it with the main package's paper price, and
     * calculate overwrites it as unit price times count.
     */
    private double mTotalPrice;
    private TextView mTxtPrice2;
    /**
     * Version availability flags set in refresh; the dialog hides each version chip whose flag is
     * false.
     */
    private boolean mHasEVersion;
    private boolean mHasPaperVersion;

    /**
     * Payment choice, cash by default; it selects the price or score display and is sent to the
     * server as "1" for score and "0" otherwise.
     */
    private PayType mPayType = PayType.CASH;
    private int mTotalScore;
    private boolean mIsScoreAvailable;
    /**
     * True only when the product has a positive paper or e-book price; when it is false the dialog
     * hides the cash option and selects score payment on bind.
     */
    private boolean mIsPriceAvailable;

    /**
     * Share thumbnail, loaded asynchronously at 100x100 in refresh; while it is still null,
     * shareToWechat falls back to the app logo resource.
     */
    private Bitmap mPeriodicalImg;

    private TDialog mTDialogShare;
    private ShareAdapter mShareAdapter;
    private List<Share> mShareList = new ArrayList<>();

    /**
     * Which button opened the add-to-cart dialog; it controls the confirm button's label and style
     * and the branch taken in submit.
     */
    private static final int ACTION_ADD_TO_CART = 1;
    private static final int ACTION_BUY_NOW = 2;
    private int mAction;
    private TDialog mTDialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters: the views and dialogs must exist before refresh posts its UI
        // updates and before setListeners attaches the click handlers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magazine_detail);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored user id falls back to 0 when none is saved; with 0 the id is still sent as
        // "0" in the request.
        mUserId = pref.getInt("user_id", 0);

        Intent intent = getIntent();
        // With no extra present, the id is 0 and refresh asks the server for product 0.
        mId = intent.getIntExtra(PRODUCT_ID, 0);


        initActionBar();

        findViews();

        // Starts on the paper list to match the default mVersion; the dialog bind listener swaps
        // in the electronic list when needed.
        mPackageAdapter = new PackageAdapter(mPackagePaperList);

        // The label texts double as keys: the click switch below compares share.text against these
        // exact strings, so renaming one here breaks its case.
        mShareList.add(new Share(R.drawable.share_wechat, "微信"));
        mShareList.add(new Share(R.drawable.share_wechat_timeline, "微信朋友圈"));
        mShareAdapter = new ShareAdapter(mShareList);
        mShareAdapter.setOnClickListener(new ShareAdapter.OnClickListener() {
            @Override
            public void onClick(Share share) {
                if (mTDialogShare != null) {
                    mTDialogShare.dismiss();
                }
                // Scene 1 sends to a single chat and 2 posts to the timeline; the timeline case
                // has no break, but it only falls into the empty default.
                switch (share.text) {
                    case "微信":
                        shareToWechat(1);// 好友
                        break;
                    case "微信朋友圈":
                        shareToWechat(2);// timeline
                    default:
                        break;
                }
            }
        });

        // Built once and reused; the menu share item only calls show on it. Its two-column grid
        // reuses mShareAdapter, so the entries added above are the ones offered.
        mTDialogShare = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_share)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.txt_cancel)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(BindViewHolder viewHolder) {
                        RecyclerView recyclerView = viewHolder.getView(R.id.recycler);
                        GridLayoutManager layoutManager = new GridLayoutManager(MagazineDetailActivity.this, 2);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(mShareAdapter);
                    }
                })
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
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

        // refresh returns at once; its response arrives later on a background thread and is
        // applied through runOnUiThread.
        refresh();

        setListeners();
    }

    /**
     * This can run before or after the refresh response arrives, so the icon is taken from
     * mIsFavorite here, and refresh updates it again once mMenuItemFavorite exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.periodical_detail, menu);
        // Takes the first menu item as the favorite entry, so the favorite item must stay first in
        // the periodical_detail menu resource.
        mMenuItemFavorite = menu.getItem(0);
        mMenuItemFavorite.setIcon(mIsFavorite ? R.drawable.icon_favorite_solid : R.drawable.icon_favorite);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super.onOptionsItemSelected is called for every item, including the ones handled here,
        // and its result is returned.
        int id = item.getItemId();

        switch (id) {

            case R.id.cart: {
                Intent intent = new Intent(this, CartActivity.class);
                intent.putExtra("is_home", false);
                startActivity(intent);
            }
            break;

            case R.id.share: {
                if (mTDialogShare != null) {
                    mTDialogShare.show();
                }
            }
            break;

            case R.id.favorite: {
                // The current mIsFavorite value picks the request; the flag flips only when the
                // server reports success, so a failed toggle leaves the icon as it was.
                if (mIsFavorite)
                    removeFromFavorite(item);
                else
                    addToFavorite(item);
            }
            break;

            default:
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Click handler for the page views registered in setListeners; the dialog's own buttons
        // are handled by the dialog's OnViewClickListener instead.
        switch (view.getId()) {
            case R.id.txt_price_paper:
                switchPrices(PRICE_PAPER);
                break;

            case R.id.txt_price_elec:
                switchPrices(PRICE_ELEC);
                break;

            case R.id.btn:
                // mAction has to be set before show, because the dialog bind listener reads it to
                // label the confirm button and submit reads it to pick a result branch.
                mAction = ACTION_ADD_TO_CART;
                mTDialogAddToCart.show();

                break;

            case R.id.btn_buy:
                mAction = ACTION_BUY_NOW;
                mTDialogAddToCart.show();

                break;

            case R.id.imgBtnCart: {
                Intent intent = new Intent(this, Cart2Activity.class);
                startActivity(intent);
            }
            break;

            default:
                break;
        }
    }

    /* 初始化ActionBar */
    private void initActionBar() {
        // The toolbar replaces the default action bar so the menu from onCreateOptionsMenu appears
        // in it.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // 设置不显示默认标题
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The navigation arrow closes the screen directly instead of going through up navigation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MagazineDetailActivity.this.finish();
            }
        });
    }

    /* 初始化View */
    private void findViews() {
        // Besides looking up the page views, this builds the add-to-cart and loading dialogs once;
        // they are shown later from onClick and submit.
        mTxtPrice = (TextView) findViewById(R.id.txt_price);
        mTxtPrice2 = (TextView) findViewById(R.id.txt_price2);
        mTxtOriginalPrice = (TextView) findViewById(R.id.txt_original_price);
        mTxtTitle = findViewById(R.id.txt_title);
        mTxtSales = findViewById(R.id.txt_sales);
        mTvToolbarTitle = findViewById(R.id.tv_toolbar);
        mImg = findViewById(R.id.img);
        mTxtPricePaper = (TextView) findViewById(R.id.txt_price_paper);
        mTxtPriceElec = (TextView) findViewById(R.id.txt_price_elec);
        mWebView = (WebView) findViewById(R.id.web);

        mBtn = findViewById(R.id.btn);
        mBtnBuy = findViewById(R.id.btn_buy);
        mImgBtnCart = findViewById(R.id.imgBtnCart);

        // Every id passed to addOnClickListener is routed to the OnViewClickListener below; a new
        // clickable view in the dialog layout needs its id added here to be handled.
        mTDialogAddToCart = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_add_to_cart2)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.icon_close, R.id.txt_paper_version, R.id.txt_e_version, R.id.btn_minus, R.id.btn_plus, R.id.btn_dialog_add_to_cart, R.id.txtPaymentMethodCash, R.id.txtPaymentMethodScore)
                .setOnBindViewListener(new OnBindViewListener() {
                    @Override
                    public void bindView(BindViewHolder viewHolder) {
                        TextView txtPaperVersion = viewHolder.getView(R.id.txt_paper_version);
                        TextView txtEVersion = viewHolder.getView(R.id.txt_e_version);
                        RecyclerView recyclerPackages = viewHolder.getView(R.id.recycler_package);
                        ImageView img = viewHolder.getView(R.id.img);
                        Button btnDialogAddToCart = viewHolder.getView(R.id.btn_dialog_add_to_cart);
                        TextView txtPrice = viewHolder.getView(R.id.txt_price);
                        TextInputEditText etCount = viewHolder.getView(R.id.et_count);
                        Button btnMinus = viewHolder.getView(R.id.btn_minus);
                        TextView txtPaymentMethodCash = viewHolder.getView(R.id.txtPaymentMethodCash);
                        TextView txtPaymentMethodScore = viewHolder.getView(R.id.txtPaymentMethodScore);

                        // INVISIBLE, not GONE, so a missing version or payment chip still takes up
                        // its space and the remaining chips keep their positions.
                        txtPaperVersion.setVisibility(mHasPaperVersion ? View.VISIBLE : View.INVISIBLE);
                        txtEVersion.setVisibility(mHasEVersion ? View.VISIBLE : View.INVISIBLE);

                        if (mIsPriceAvailable) {
                            txtPaymentMethodCash.setVisibility(View.VISIBLE);
                        } else {
                            txtPaymentMethodCash.setVisibility(View.INVISIBLE);
                        }

                        if (mIsScoreAvailable) {
                            txtPaymentMethodScore.setVisibility(View.VISIBLE);
                        } else {
                            txtPaymentMethodScore.setVisibility(View.INVISIBLE);
                        }

                        // Keeps the grid on the list that matches mVersion at bind time, for
                        // example the electronic list if the user chose it before the dialog was
                        // reopened.
                        if (mVersion == VERSION_PAPER) {
                            mPackageAdapter.setList(mPackagePaperList);
                        } else {
                            mPackageAdapter.setList(mPackageEList);
                        }
                        // Package clicks are handled here, because they come from the adapter
                        // rather than from a view id registered with the dialog.
                        mPackageAdapter.setOnClickListener(new PackageAdapter.OnClickListener() {
                            @Override
                            public void onClick(Package p) {
                                mPackage = p;
                                List<Package> list = mPackageAdapter.getList();

                                // Compares by reference so exactly one package in the shown list
                                // is selected; selection flags in the other version's list are
                                // left as they were.
                                for (Package item : list) {
                                    if (item == p) {
                                        item.isSelected = true;
                                    } else {
                                        item.isSelected = false;
                                    }
                                }

                                mPackageAdapter.notifyDataSetChanged();

                                // Recomputes the total from the chosen package's unit price and
                                // the quantity text currently in etCount.
                                calculate(txtPrice, etCount);
                            }
                        });
                        recyclerPackages.setAdapter(mPackageAdapter);
                        GridLayoutManager layoutManager = new GridLayoutManager(MagazineDetailActivity.this, 2);
                        recyclerPackages.setLayoutManager(layoutManager);

                        // Restores the image, the last total and the chip highlights from the
                        // current fields, so a reopened dialog shows what the user chose before.
                        displayInfoByPackage(img, txtPrice, txtPaperVersion, txtEVersion, txtPaymentMethodCash, txtPaymentMethodScore);


                        // The minus button looks disabled at quantity 1, matching the btn_minus
                        // handler, which refuses to go below 1.
                        if (mCount > 1) {
                            btnMinus.setTextColor(getResources().getColor(R.color.grey_darker));
                        } else {
                            btnMinus.setTextColor(getResources().getColor(R.color.px_grey_transparent));
                        }

                        // Add-to-cart and buy-now share this dialog; mAction, set in onClick just
                        // before show, decides the label and background.
                        if (mAction == ACTION_ADD_TO_CART) {
                            btnDialogAddToCart.setText(R.string.add_to_cart);
                            btnDialogAddToCart.setBackgroundResource(R.drawable.bg_yellow_background_large_radius_responsive);
                        } else {
                            btnDialogAddToCart.setText(R.string.buy_now);
                            btnDialogAddToCart.setBackgroundResource(R.drawable.bg_orange_background_large_radius_responsive);
                        }

                        // Typing a quantity and pressing done, send or enter clears focus, hides
                        // the keyboard and validates through onDone, which also recalculates the
                        // total.
                        etCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView textView,
                                    int actionId, KeyEvent event) {
                                // A hardware enter key fires both a down and an up event; checking
                                // for ACTION_DOWN makes onDone run only once per press.
                                if (actionId == EditorInfo.IME_ACTION_SEND ||
                                        actionId == EditorInfo.IME_ACTION_DONE ||
                                        (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                                    LogUtil.w("IME_ACTION_SEND", "IME_ACTION_SEND");
                                    etCount.clearFocus();
                                    InputMethodManager imm_ = (InputMethodManager) etCount.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (imm_.isActive()) {
                                        imm_.hideSoftInputFromWindow(etCount.getApplicationWindowToken(), 0);
                                    }
                                    onDone(etCount, btnMinus, txtPrice);
                                    // Returning false in both paths leaves the default editor
                                    // action handling in place.
                                    return false;
                                }
                                return false;
                            }
                        });

                        // Runs after the list and highlights are set, so the simulated click goes
                        // through the txt_e_version branch and switches the list, the package and
                        // the count as a real tap would.
                        if (mHasEVersion && !mHasPaperVersion) {
                            // 如果只有电子版,默认选中电子版
                            txtEVersion.performClick();
                        }

                        // With no cash price, the score option is clicked so the dialog does not
                        // open on the hidden cash choice.
                        if (!mIsPriceAvailable) {
                            // 如果不能用钱买,默认用积分支付
                            txtPaymentMethodScore.performClick();
                        }
                    }
                })
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {

                        // The views are fetched again on each click because this listener only
                        // receives the holder, not the references held by the bind listener.
                        TextView txtPrice = viewHolder.getView(R.id.txt_price);
                        TextView txtPaperVersion = viewHolder.getView(R.id.txt_paper_version);
                        TextView txtEVersion = viewHolder.getView(R.id.txt_e_version);
                        TextInputEditText etCount = viewHolder.getView(R.id.et_count);
                        Button btnMinus = viewHolder.getView(R.id.btn_minus);
                        Button btnPlus = viewHolder.getView(R.id.btn_plus);
                        TextView txtPaymentMethodCash = viewHolder.getView(R.id.txtPaymentMethodCash);
                        TextView txtPaymentMethodScore = viewHolder.getView(R.id.txtPaymentMethodScore);

                        TextView[] versions = new TextView[]{txtPaperVersion, txtEVersion};
                        TextView[] paymentMethods = new TextView[]{txtPaymentMethodCash, txtPaymentMethodScore};

                        switch (view.getId()) {
                            case R.id.icon_close:
                                tDialog.dismiss();
                                break;

                            case R.id.txt_paper_version: {
                                // Switching to paper keeps the quantity; only the electronic
                                // branch resets it.
                                mVersion = VERSION_PAPER;
                                // 设置 View 选中
                                selectOneFromList(versions, (TextView) view);

                                // Reuses whichever package was last selected in the paper list; if
                                // none is, it selects the first one. An empty list leaves mPackage
                                // null, so calculate returns and submission is refused.
                                mPackage = null;
                                for (Package item : mPackagePaperList) {
                                    if (item.isSelected) {
                                        mPackage = item;
                                        break;
                                    }
                                }
                                if (mPackage == null && !mPackagePaperList.isEmpty()) {
                                    mPackagePaperList.get(0).isSelected = true;
                                    mPackage = mPackagePaperList.get(0);
                                }

                                mPackageAdapter.setList(mPackagePaperList);
                                mPackageAdapter.notifyDataSetChanged();

                                calculate(txtPrice, etCount);
                            }
                            break;

                            case R.id.txt_e_version: {
                                mVersion = VERSION_ELEC;
                                // 设置 View 选中
                                selectOneFromList(versions, (TextView) view);

                                // Same selection rule as the paper branch, applied to the
                                // electronic list.
                                mPackage = null;
                                for (Package item : mPackageEList) {
                                    if (item.isSelected) {
                                        mPackage = item;
                                        break;
                                    }
                                }
                                if (mPackage == null && !mPackageEList.isEmpty()) {
                                    mPackageEList.get(0).isSelected = true;
                                    mPackage = mPackageEList.get(0);
                                }

                                mPackageAdapter.setList(mPackageEList);
                                mPackageAdapter.notifyDataSetChanged();

                                // Electronic copies are limited to one, so the count goes back to
                                // 1 both in the field and in mCount before the total is
                                // recomputed.
                                mCount = 1;
                                etCount.setText("1");

                                calculate(txtPrice, etCount);
                            }
                            break;

                            case R.id.txtPaymentMethodCash: {
                                // The payment choice changes only the display unit: calculate
                                // shows cash as a currency amount and score as a plain integer.
                                mPayType = PayType.CASH;
                                selectOneFromList(paymentMethods, (TextView) view);

                                calculate(txtPrice, etCount);
                            }
                            break;

                            case R.id.txtPaymentMethodScore: {
                                mPayType = PayType.SCORE;
                                selectOneFromList(paymentMethods, (TextView) view);

                                calculate(txtPrice, etCount);
                            }
                            break;

                            // Starts from the typed text and falls back to mCount if it is not a
                            // number. For example, 2 becomes 1 and the button turns grey; at 1 the
                            // result would be 0, so a toast is shown and the count is left
                            // unchanged.
                            case R.id.btn_minus: {
                                int count = mCount;
                                try {
                                    count = Integer.parseInt("" + etCount.getText());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                count -= 1;
                                if (count > 0) {
                                    mCount = count;
                                    etCount.setText(String.valueOf(mCount));
                                    if (mChangeListener != null)
                                        mChangeListener.onCountChange();
                                    if (count == 1) {
                                        btnMinus.setTextColor(getResources().getColor(R.color.px_grey_transparent));
                                    }
                                } else {
                                    if (mChangeListener != null) {
                                        mChangeListener.invalidCountMsg(1);
                                    }
                                    // Leaves the switch early, so the total is not recalculated
                                    // when the decrement is refused.
                                    break;
                                }
                                calculate(txtPrice, etCount);
                            }
                            break;

                            case R.id.btn_plus: {
                                // Electronic copies cannot go above one, so the plus button only
                                // shows a toast for that version.
                                if (mVersion == VERSION_ELEC) {
                                    // 电子书不能多买
                                    if (mChangeListener != null) {
                                        mChangeListener.invalidCountMsg(2);
                                    }
                                    break;
                                }

                                int count = mCount;
                                try {
                                    count = Integer.parseInt("" + etCount.getText());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // Paper quantity has no upper limit here; for example, 1 becomes 2
                                // and the minus button turns dark to show it can be used again.
                                count += 1;
                                mCount = count;
                                etCount.setText(String.valueOf(mCount));
                                if (mChangeListener != null)
                                    mChangeListener.onCountChange();
                                if (count > 1) {
                                    btnMinus.setTextColor(getResources().getColor(R.color.grey_darker));
                                }

                                calculate(txtPrice, etCount);
                            }
                            break;

                            // The quantity is read from the text field once more, because typed
                            // text may not have gone through onDone; unparseable text falls back
                            // to 1.
                            case R.id.btn_dialog_add_to_cart:
                                try {
                                    mCount = Integer.parseInt(etCount.getText().toString().trim());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    mCount = 1;
                                }
                                setData();
                                // A missing package keeps the dialog open with a toast; the dialog
                                // is dismissed only before a real submit.
                                if (isSubmitOk()) {
                                    tDialog.dismiss();

                                    submit();
                                }

                                break;

                            default:
                                break;
                        }
                    }
                })

                .create();

        // The loading dialog is shown in submit and dismissed in each result branch.
        mTDialogLoading = Utility.createTDialog(getSupportFragmentManager(), true);
    }

    private void setListeners() {
        mTxtPricePaper.setOnClickListener(this);
        mTxtPriceElec.setOnClickListener(this);
        mBtn.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);
        mImgBtnCart.setOnClickListener(this);
    }

    /**
     * Loads the product detail and fills the package lists, the availability flags, the prices and
     * the page views from one response.
     */
    private void refresh() {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        String url = "http://203.0.113.10:80/api/" + "product/getMagazinesContent";
        // Each parameter is added both to the URL and to the LinkedHashMap in the same order; the
        // map keeps insertion order, and the sign value appended last is derived from it by
        // EncryptUtil.Md5Data.
        url = StringUtil.addURLParam(url, "id", "" + mId);
        params.put("id", "" + mId);
        url = StringUtil.addURLParam(url, "userId", "" + mUserId);
        params.put("userId", "" + mUserId);


        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(params));

        LogUtil.w("PERIODICAL_DETAIL", url);

        // OkHttp runs these callbacks off the main thread; on failure the error is only logged, so
        // the screen keeps its empty layout.
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                // Only a JSON body with a SUCCESS result and a non-null data object changes
                // anything; any other response leaves the screen as it was.
                if (Utility.isJson(responseText)) {
                    Gson gson = new Gson();
                    final PeriodicalDetailResult result = gson.fromJson(responseText, PeriodicalDetailResult.class);
                    if (result.result == ResponseResult.SUCCESS) {

                        final PeriodicalDetailModel model = result.data;
                        if (model == null)
                            return;

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // A positive sumType marks a collection; collections skip the
                                // bookList packages below.
                                mIsCollection = model.sumType > 0;

                                // The lists are cleared first so a repeated refresh does not add
                                // the same packages twice.
                                mPackagePaperList.clear();
                                mPackageEList.clear();

                                boolean hasEVersion = model.isSaleEbook > 0;
                                mProductImgUrl = model.picture;
                                // The main product becomes a package with both version flags; it
                                // is added to each list whose flag is set, so a product with both
                                // versions places the same object in both lists.
                                Package p = new Package(model.sumType, model.period, model.desc, model.id, model.name, model.picture, model.paperPrice, model.ebookPrice, model.isSalePaper > 0, hasEVersion, model.jifen, model.ebookjifen);
                                p.isSelected = true;
                                if (p.hasPaperVersion) mPackagePaperList.add(p);
                                if (p.hasEVersion) mPackageEList.add(p);
                                mPackage = p;

                                // For a non-collection, the entries in bookList are mapped into
                                // extra packages, once with 1 for the paper list and once with 2
                                // for the electronic list.
                                if (!mIsCollection) {
                                    LogUtil.w("MagazineDetail", "is not collection");
                                    List<CollectionModel> list = model.bookList;
                                    if (list != null && !list.isEmpty()) {
                                        mPackagePaperList.addAll(DataMapper.CollectionModel2Package(list, 1));
                                        mPackageEList.addAll(DataMapper.CollectionModel2Package(list, 2));
                                        boolean hasEVersion2 = false;
                                        for (CollectionModel m : list) {
                                            if (m.ebook > 0) {
                                                hasEVersion2 = true;
                                                break;
                                            }
                                        }
                                        // Here the electronic flag comes from the book data rather
                                        // than the list size: it is true if any book has ebook > 0
                                        // or model.status > 0, even when mPackageEList ends up
                                        // empty.
                                        mHasEVersion = hasEVersion2 || model.status > 0;
                                        LogUtil.w(TAG, "mHasEVersion = hasEVersion2 || model.status > 0");
                                    } else {
                                        mHasEVersion = !mPackageEList.isEmpty();
                                    }
                                } else {
                                    mHasEVersion = !mPackageEList.isEmpty();
                                }
                                // The paper flag always follows the list, so a product with no
                                // paper packages hides the paper chip in the dialog.
                                mHasPaperVersion = !mPackagePaperList.isEmpty();

                                mTitle = model.name;

                                mTvToolbarTitle.setText(model.name);
                                mTxtTitle.setText(model.name);

                                // The paper price is preferred for the label. For example, paper 0
                                // and e-book 9.9 shows the e-book price; both 0 hides the label
                                // and marks cash as unavailable.
                                if (model.paperPrice > 0) {
                                    mIsPriceAvailable = true;
                                    mTxtPrice2.setText("销售价：￥" + StringUtil.formatPrice(model.paperPrice));
                                } else if (model.ebookPrice > 0) {
                                    mIsPriceAvailable = true;
                                    mTxtPrice2.setText("销售价：￥" + StringUtil.formatPrice(model.ebookPrice));
                                } else {
                                    mIsPriceAvailable = false;
                                    mTxtPrice2.setVisibility(View.INVISIBLE);
                                }
                                // A positive jifen value enables score payment and is written into
                                // the mTxtOriginalPrice view; otherwise that view and its label
                                // are hidden.
                                if (model.jifen > 0) {
                                    mIsScoreAvailable = true;
                                    mTxtOriginalPrice.setText(String.valueOf(model.jifen));
                                } else {
                                    mIsScoreAvailable = false;
                                    mTxtOriginalPrice.setVisibility(View.INVISIBLE);
                                    MagazineDetailActivity.this.findViewById(R.id.txtScoreLabel).setVisibility(View.INVISIBLE);
                                }

                                // Runs only when score payment is off, so mTxtOriginalPrice
                                // instead gets the original paper price with a strike-through.
                                // This requires a positive original price that differs from the
                                // sale price, for example 30 against 25.
                                if (!mIsScoreAvailable && model.yuanPaperPrice > 0 && model.paperPrice != model.yuanPaperPrice) {
                                    mTxtOriginalPrice.setText("￥" + StringUtil.formatPrice(model.yuanPaperPrice));
                                    mTxtOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                }

                                // Seeds the totals with the paper unit values so the dialog has a
                                // figure before calculate first runs.
                                mTotalPrice = p.paperPrice;
                                mTotalScore = p.paperScore;

                                // Glide rejects a destroyed activity, and this runnable can arrive
                                // after the screen has closed.
                                if (!isDestroyed()) {
                                    Glide.with(MagazineDetailActivity.this).load("" + model.picture).apply(mRequestOptions).into(mImg);
                                    RequestOptions options = new RequestOptions().override(100, 100);
                                    // A second, 100x100 bitmap load keeps the share thumbnail
                                    // small; it only stores the bitmap for shareToWechat.
                                    Glide.with(MagazineDetailActivity.this).asBitmap().load("" + model.picture).apply(options).into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            mPeriodicalImg = resource;
                                        }
                                    });
                                }
                                mTxtPricePaper.setText("纸质书 : ￥" + model.paperPrice);
                                mTxtPriceElec.setText("电子书 : ￥" + model.ebookPrice);
                                mTxtSales.setText("累计销售 " + model.sales);

                                // A null description is passed as an empty string.
                                StringUtil.setWebViewContentWithPaddingBottom(mWebView, model.describes == null ? "" : model.describes);

                                // Stores the favorite state for onCreateOptionsMenu and, if the
                                // menu already exists, updates its icon now.
                                mIsFavorite = model.favorite > 0;
                                if (mMenuItemFavorite != null) {
                                    int favoriteResId = mIsFavorite ? R.drawable.icon_favorite_solid : R.drawable.icon_favorite;
                                    mMenuItemFavorite.setIcon(favoriteResId);
                                }

                                // When buy-and-send data is present, the first entry's name
                                // replaces the text of the main price view.
                                if (model.isBuySend > 0) {
                                    List<BuySendModel> buySendList = model.buySendList;
                                    if (buySendList != null && !buySendList.isEmpty()) {
                                        BuySendModel buySend = buySendList.get(0);
                                        mTxtPrice.setText(buySend.name);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends the add-favorite request for this product, signed the same way as refresh; the item
     * argument is the menu entry whose icon is updated.
     */
    private void addToFavorite(final MenuItem item) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The user id is read again from preferences instead of using mUserId from onCreate.
        int userId = pref.getInt("user_id", 0);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        String url = "http://203.0.113.10:80/api/" + "account/addCollect";
        url = StringUtil.addURLParam(url, "userId", "" + userId);
        params.put("userId", "" + userId);
        url = StringUtil.addURLParam(url, "dataId", "" + mId);
        params.put("dataId", "" + mId);
        url = StringUtil.addURLParam(url, "dataType", "1");
        params.put("dataType", "1");
        url = StringUtil.addURLParam(url, "favoriteType", "1");
        params.put("favoriteType", "1");

        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(params));

        LogUtil.w("ADD_TO_FAVORITE", url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                // Responses that are not JSON or cannot be parsed are dropped without telling the
                // user.
                if (!Utility.isJson(responseText))
                    return;
                Gson gson = new Gson();
                final BaseResult baseResult = gson.fromJson(responseText, BaseResult.class);
                if (baseResult == null)
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server message is shown for every parsed result, but the state and
                        // icon change only on SUCCESS.
                        Toast.makeText(MagazineDetailActivity.this, baseResult.msg, Toast.LENGTH_SHORT).show();
                        if (baseResult.result == ResponseResult.SUCCESS) {
                            mIsFavorite = true;
                            item.setIcon(R.drawable.icon_favorite_solid);
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirror of addToFavorite with the cancel endpoint; on SUCCESS it clears mIsFavorite and
     * restores the outline icon.
     */
    private void removeFromFavorite(final MenuItem item) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = pref.getInt("user_id", 0);

        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        String url = "http://203.0.113.10:80/api/" + "account/cancelCollect";
        url = StringUtil.addURLParam(url, "userId", "" + userId);
        params.put("userId", "" + userId);
        url = StringUtil.addURLParam(url, "dataId", "" + mId);
        params.put("dataId", "" + mId);
        url = StringUtil.addURLParam(url, "dataType", "1");
        params.put("dataType", "1");
        url = StringUtil.addURLParam(url, "favoriteType", "1");
        params.put("favoriteType", "1");


        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(params));

        LogUtil.w("REMOVE_FROM_FAVORITE", url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                if (!Utility.isJson(responseText))
                    return;
                Gson gson = new Gson();
                final BaseResult baseResult = gson.fromJson(responseText, BaseResult.class);
                if (baseResult == null)
                    return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MagazineDetailActivity.this, baseResult.msg, Toast.LENGTH_SHORT).show();
                        if (baseResult.result == ResponseResult.SUCCESS) {
                            mIsFavorite = false;
                            item.setIcon(R.drawable.icon_favorite);
                        }
                    }
                });
            }
        });
    }

    /**
     * Styles the two price tabs on the main page as a pair, one filled and the other outlined;
     * only the look changes, and no price field or mVersion is touched.
     */
    private void switchPrices(byte type) {

        if (type == PRICE_PAPER) {
            mTxtPricePaper.setTextColor(getResources().getColor(R.color.white));
            mTxtPricePaper.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_yellow_background_large_radius_left_half, null));

            mTxtPriceElec.setTextColor(getResources().getColor(R.color.black_light));
            mTxtPriceElec.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_white_background_grey_border_large_radius_right_half, null));
        } else if (type == PRICE_ELEC) {
            mTxtPricePaper.setTextColor(getResources().getColor(R.color.black_light));
            mTxtPricePaper.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_white_background_grey_border_large_radius_left_half, null));

            mTxtPriceElec.setTextColor(getResources().getColor(R.color.white));
            mTxtPriceElec.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_yellow_background_large_radius_right_half, null));
        }
    }

    /**
     * Highlights the view that is the same object as textView and greys out every other entry, so
     * passing a view not in the array greys them all.
     */
    private void selectOneFromList(TextView[] list, TextView textView) {
        for (TextView item : list) {
            if (item == textView) {
                item.setTextColor(ContextCompat.getColor(this, R.color.white));
                item.setBackgroundResource(R.drawable.bg_orange_background_radius);
            } else {
                item.setTextColor(ContextCompat.getColor(this, R.color.grey_less_darker));
                item.setBackgroundResource(R.drawable.bg_grey_background_radius);
            }
        }
    }

    /**
     * Handles the quantity callbacks from the dialog; only invalidCountMsg does anything, the
     * other methods are empty or only log.
     */
    private OnCartProductCheckedChangeListener mChangeListener = new OnCartProductCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int position) {

        }

        @Override
        public void hideKeyboard() {
            LogUtil.w("hideKeyboard", "OnCartProductCheckedChangeListener");
        }

        @Override
        public void onCountChange() {
        }

        @Override
        public void invalidCountMsg(int which) {
            // Code 1 is the below-minimum message, 2 the cannot-buy-more message and 3 the
            // out-of-range message; any other code shows nothing.
            switch (which) {
                case 1:
                    Toast.makeText(MagazineDetailActivity.this, "受不了了，宝贝不能再减少了哦", Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    Toast.makeText(MagazineDetailActivity.this, "亲，该宝贝不能购买更多哦", Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    Toast.makeText(MagazineDetailActivity.this, "数量超出范围~", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /* 输入完成后校验数量并重新计算 */
    private void onDone(TextInputEditText etCount, Button btnMinus, TextView txtPrice) {
        // mCount is saved first so onCountChange fires only when validation really changes the
        // quantity.
        int prevCount = mCount;

        // Empty text reports out of range and becomes "1" before parsing.
        if ("".equals(etCount.getText().toString())) {
            if (mChangeListener != null) {
                mChangeListener.invalidCountMsg(3);
            }
            etCount.setText("1");
        }

        // 电子书只能买一本
        if (mVersion == VERSION_ELEC && !"1".equals(etCount.getText().toString())) {
            if (mChangeListener != null) {
                mChangeListener.invalidCountMsg(3);
            }
            etCount.setText("1");
        }

        String countText = etCount.getText().toString();
        // Starts at 0 so text that cannot be parsed, for example "abc" or a value too large for
        // int, fails the count < 1 check and becomes 1.
        int count = 0;
        try {
            count = Integer.parseInt(countText);
        } catch (NumberFormatException e) {
            // 无法解析时按 0 处理,下面会重置为 1
        }
        if (count < 1) {
            if (mChangeListener != null) {
                mChangeListener.invalidCountMsg(3);
            }
            count = 1;
        }
        // For example, "05" parses to 5, so the field is rewritten to "5"; "3" is left as typed.
        mCount = count;
        if (!countText.equals("" + count)) {
            etCount.setText(String.valueOf(count));
        }

        if (mCount > 1) {
            btnMinus.setTextColor(getResources().getColor(R.color.grey_darker));
        } else {
            btnMinus.setTextColor(getResources().getColor(R.color.px_grey_transparent));
        }

        // The callback runs only on an actual change; for example, 2 typed over 2 does not trigger
        // it.
        if (prevCount != count) {
            if (mChangeListener != null)
                mChangeListener.onCountChange();
        }

        // Recalculates even when the count is unchanged, so the total always matches the field
        // after editing.
        calculate(txtPrice, etCount);
        LogUtil.w("mCount", "" + mCount);
    }

    private void setData() {

    }

    private boolean isSubmitOk() {

        // Only a package is checked here; the quantity was already parsed with a fallback of 1.
        if (mPackage == null) {
            Toast.makeText(this, "请选择套餐", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /* 提交购物车 */
    private void submit() {

        // The loading dialog stays up until the result branch dismisses it on the UI thread.
        mTDialogLoading.show();

        // Request codes used here: type "2" for paper or "16" for electronic, "0" for add-to-cart
        // or "1" for buy-now, and "1" for score payment or "0" for cash.
        ApiUtil.addToCart("" + mPackage.productId, "" + mUserId, "" + mCount, mVersion == VERSION_PAPER ? "2" : "16", mPackage.picture, mPackage.name, mPackage.periodIds, mAction == ACTION_ADD_TO_CART ? "0" : "1", "" + mPackage.subType, mPayType == PayType.SCORE ? "1" : "0", new OnGsonObjListener() {
            @Override
            public void onGson(final BaseResult result) {

                // The result branch is chosen from mAction as it is when the response arrives, and
                // the results are shown through runOnUiThread.
                if (mAction == ACTION_ADD_TO_CART) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialogLoading.dismiss();

                            Toast.makeText(MagazineDetailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                            // On success, a local broadcast tells listeners to refresh the cart
                            // count.
                            if (result.result == ResponseResult.SUCCESS) {
                                //更新 购物车 数量
                                LocalBroadcastManager.getInstance(MagazineDetailActivity.this)
                                        .sendBroadcast(new Intent("com.caldalix.salesandmarket.CHANGE_CART_PRODUCT_COUNT"));
                            }


                        }
                    });
                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialogLoading.dismiss();

                            // Buy-now moves on only for a successful AddToCartResult, passing its
                            // data as the ids extra; a successful result of another type just
                            // closes the loading dialog.
                            if (result.result == ResponseResult.SUCCESS) {
                                if (result instanceof AddToCartResult) {
                                    AddToCartResult r = (AddToCartResult) result;
                                    Intent intent = new Intent(MagazineDetailActivity.this, ConfirmPeriodicalOrderActivity.class);
                                    // An electronic purchase tells the confirmation screen that no
                                    // address is needed.
                                    if (mVersion == VERSION_ELEC) {
                                        intent.putExtra("IS_ADDRESS_NEEDED", false);
                                    }
                                    intent.putExtra("ids", "" + r.data);
                                    intent.putExtra("is_home", false);
                                    intent.putExtra("IS_BUY_NOW", true);
                                    // Order screen pay code: 1 for cash, 2 for any other payment
                                    // type.
                                    intent.putExtra("PAY_TYPE", mPayType != PayType.CASH ? 2 : 1);
                                    startActivity(intent);
                                }
                            } else
                                Toast.makeText(MagazineDetailActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void displayInfoByPackage(ImageView img, TextView txtPrice, TextView txtPaperVersion, TextView txtEVersion, TextView txtPaymentMethodCash, TextView txtPaymentMethodScore) {
        // Without a package nothing is shown, which leaves the dialog's default image and price.
        if (mPackage != null) {
            Glide.with(this).load("" + mProductImgUrl).apply(mRequestOptions).into(img);

            // Shows the stored total rather than recalculating it, so it reflects the last
            // calculate or the values seeded in refresh.
            if (mPayType == PayType.CASH) {
                txtPrice.setText("￥" + StringUtil.formatPrice(mTotalPrice));
            } else {
                txtPrice.setText(StringUtil.formatPrice(mTotalScore) + "积分");
            }

            TextView[] versions = {txtPaperVersion, txtEVersion};
            TextView[] paymentMethods = {txtPaymentMethodCash, txtPaymentMethodScore};

            // Highlights the chips from the current fields, so the version and payment choices
            // survive closing and reopening the dialog.
            selectOneFromList(versions, mVersion == VERSION_PAPER ? txtPaperVersion : txtEVersion);
            selectOneFromList(paymentMethods, mPayType == PayType.SCORE ? txtPaymentMethodScore : txtPaymentMethodCash);
        }
    }

    /**
     * desc:按数量计算总价和总积分<br/>
     */
    private void calculate(TextView txtPrice, TextInputEditText etCount) {
        // Without a package nothing is updated and the previous totals remain.
        if (mPackage == null) {
            return;
        }
        // The unit values follow mVersion; for example, switching to electronic uses ebookPrice
        // and ebookScore.
        double unitPrice = mVersion == VERSION_PAPER ? mPackage.paperPrice : mPackage.ebookPrice;
        int unitScore = mVersion == VERSION_PAPER ? mPackage.paperScore : mPackage.ebookScore;

        // Text that cannot be parsed counts as 1 here, without changing mCount or the field.
        int count = 1;
        try {
            count = Integer.parseInt(etCount.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        // For example, a paper price of 12.5 with count 3 gives 37.5, shown as a currency amount;
        // a score of 200 with count 3 gives 600, shown with the score suffix.
        mTotalPrice = unitPrice * count;
        mTotalScore = unitScore * count;

        if (mPayType == PayType.CASH) {
            txtPrice.setText("￥" + StringUtil.formatPrice(mTotalPrice));
        } else {
            txtPrice.setText(mTotalScore + "积分");
        }
    }

    /* 分享到 微信 */
    private void shareToWechat(int scene) {
        // A fresh API instance is created for each share. The link gets the user id as an extra
        // path segment only when it is non-zero, and always ends with the product id.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = pref.getInt("user_id", 0);

        //通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        //初始化WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        String shareUrl = "http://fm.example/product/turnPublicationDetail" + (userId == 0 ? "" : "/" + userId) + "?id=" + mId;
        webpage.webpageUrl = shareUrl;

        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title comes from the page title view, so it is empty until refresh has filled it.
        msg.title = mTxtTitle.getText().toString();

        // Uses the 100x100 bitmap from refresh when it has loaded, and the app logo resource
        // otherwise.
        Bitmap thumb = mPeriodicalImg != null ? mPeriodicalImg : BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo_share);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100 turns the thumbnail into the byte array the message carries.
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        msg.thumbData = baos.toByteArray();

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "periodicaldetailwebpage"; //transaction字段用于唯一标识一个请求
        req.message = msg;
        // Any scene other than 1 goes to the timeline, so the only callers pass 1 for a single
        // chat and 2 for the timeline.
        if (scene == 1)
            req.scene = SendMessageToWX.Req.WXSceneSession; // 聊天界面，发给好友
        else
            req.scene = SendMessageToWX.Req.WXSceneTimeline; // 朋友圈

        //调用api接口发送数据到微信
        api.sendReq(req);
    }
}
