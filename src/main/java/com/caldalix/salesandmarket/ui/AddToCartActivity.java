/*
 * Lets the user pick issues of a periodical by year, set a quantity, and then either add the
 * issues to the cart or buy them at once. On create it reads the product id, period id, image
 * source and title from the launching intent, shows the title and image, and asks the server for
 * the year list. Setting the spinner's adapter selects a year, which loads that year's issues into
 * a three-column grid. The period adapter reports check changes through the shared listener, which
 * keeps mCheckedList in step with the checked flags in mList. Both action buttons first join the
 * checked ids into mPeriodIds and stop if none are checked. OkHttp callbacks arrive off the main
 * thread, so every view change goes through runOnUiThread.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.PeriodAdapter;
import com.caldalix.salesandmarket.data.bean.Period;
import com.caldalix.salesandmarket.data.net.response.AddToCartResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.PeriodResult;
import com.caldalix.salesandmarket.data.net.response.PeriodYearResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.KeyboardUtils;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnCartProductCheckedChangeListener;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class AddToCartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in onCreate; the product id is read with the literal key "product_id"
     * instead.
     */
    public static final String SRC = "src";
    public static final String TITLE = "title";
    public static final String PERIOD_ID = "period_id";

    /**
     * Product id from the intent, 0 if absent; sent as periodicalId when listing years and as
     * productid when adding to the cart.
     */
    private int mId;
    /**
     * Sent as the period parameter when listing issues, so issue lists depend on it rather than on
     * mId.
     */
    private int mPeriodId;
    private String mSrc = "";
    private String mTitle = "";
    /**
     * Year currently chosen in the spinner; getPeriods sends it as the year parameter.
     */
    private String mYear = "";
    /**
     * Comma-joined ids of the checked issues, rebuilt by setData before each add or buy; an empty
     * string means nothing is checked.
     */
    private String mPeriodIds;

    private TextView mTxtTitle;
    private ImageView mImg;
    private Spinner mSpinnerYear;
    private RecyclerView mRecyclerPeriod;
    private Button mBtnMinus;
    private TextInputEditText mEtCount;
    private Button mBtnPlus;
    private Button mBtnAddToCart;
    private Button mBtnBuy;

    private PeriodAdapter mAdapter;
    private ArrayAdapter<String> mYearAdapter;
    /**
     * Backing list owned by this activity and handed to the adapter; it is only changed on the UI
     * thread and followed by notifyDataSetChanged.
     */
    private List<Period> mList = new ArrayList<>();
    /**
     * Checked subset of mList in the order the user checked them; cleared on every reload so picks
     * from another year cannot be submitted.
     */
    private List<Period> mCheckedList = new ArrayList<>();

    /**
     * Quantity to order, starting at 1 to match the minimum that onDone and the minus button
     * enforce.
     */
    private int mCount = 1;
    private TDialog mTDialog;
    private RequestOptions mRequestOptions = new RequestOptions()
            .placeholder(R.drawable.book_default);
    /**
     * Logged-in user id, 0 when none is stored; only the buy path uses this field, while getYears
     * and addToCart read the preference again.
     */
    private int mUserId;

    /**
     * Given to the adapter for check changes and also called directly by this activity's count
     * controls.
     */
    private OnCartProductCheckedChangeListener mChangeListener = new OnCartProductCheckedChangeListener() {
        @Override
        public void onCheckedChanged(int position) {
            // The position indexes mList, so the adapter must report positions in the same list it
            // was built with.
            Period period = mList.get(position);
            if (period.isChecked()) {
                // The contains checks keep the subset free of duplicates when the same state is
                // reported twice.
                if (!mCheckedList.contains(period)) {
                    mCheckedList.add(period);
                }
            } else {
                if (mCheckedList.contains(period)) {
                    mCheckedList.remove(period);
                }
            }
        }

        @Override
        public void onCountChange() {

        }

        @Override
        public void hideKeyboard() {
            KeyboardUtils.hideSoftInput(AddToCartActivity.this);
        }

        @Override
        public void invalidCountMsg(int type) {
            // onClick raises code 1 when minus would go below 1, and onDone raises code 3 for an
            // empty or invalid typed count.
            switch (type) {
                case 1:
                    Toast.makeText(AddToCartActivity.this, "受不了了，宝贝不能再减少了哦", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(AddToCartActivity.this, "亲，该宝贝不能购买更多哦", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(AddToCartActivity.this, "数量超出范围~", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_cart);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = sp.getInt("user_id", 0);
        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);
        findViews();
        // Loading dialog shared by the add-to-cart and buy requests; every response path that
        // finishes a request dismisses it.
        mTDialog = Utility.createTDialog(getSupportFragmentManager(), false);
        Intent intent = getIntent();
        mId = intent.getIntExtra("product_id", 0);
        mPeriodId = intent.getIntExtra(PERIOD_ID, 0);
        mSrc = intent.getStringExtra(SRC);
        mTitle = intent.getStringExtra(TITLE);
        mTxtTitle.setText(mTitle);
        // Concatenating with "" turns a null source into the string "null" instead of passing null
        // to Glide; the placeholder shows while the image loads.
        Glide.with(this).load("" + mSrc)
                .apply(mRequestOptions)
                .into(mImg);
        setLayoutManagers();
        setAdapters();
        setListeners();
        // Starts the chain: years arrive, the spinner adapter is set, the spinner selects a year,
        // and getPeriods loads its issues.
        getYears();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.magazine_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cart item opens CartActivity with is_home false; every item still falls through to
        // the superclass handler.
        if (item.getItemId() == R.id.cart) {
            Intent intent = new Intent(this, CartActivity.class);
            intent.putExtra("is_home", false);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // An emptied count box reads as 1, as the keyboard's Done key makes it.
        if (TextUtils.isEmpty(mEtCount.getText())) {
            onDone();
        }
        switch (view.getId()){
            case R.id.btn_minus:
                // Example: a box showing 3 gives 2, which is stored and shown; a box showing 1
                // gives 0, which keeps the count and raises message 1.
                int count = Integer.parseInt("" + mEtCount.getText()) - 1;
                if (count > 0) {
                    mCount = count;
                    mEtCount.setText(String.valueOf(mCount));
                    if (mChangeListener != null) {
                        mChangeListener.onCountChange();
                    }
                    // At 1 the minus button is greyed out to show it can go no lower.
                    if (count == 1) {
                        mBtnMinus.setTextColor(getResources().getColor(R.color.px_grey_transparent));
                    }
                } else {
                    if (mChangeListener != null) {
                        mChangeListener.invalidCountMsg(1);
                    }
                }
                break;
            case R.id.btn_plus:
                // No upper bound is checked here, so plus always adds one to the number shown in
                // the box.
                mCount = Integer.parseInt("" + mEtCount.getText()) + 1;
                mEtCount.setText(String.valueOf(mCount));
                if (mChangeListener != null) {
                    mChangeListener.onCountChange();
                }
                if (mCount > 1) {
                    // Above 1 the minus button regains its normal colour.
                    mBtnMinus.setTextColor(getResources().getColor(R.color.grey_darker));
                }
                break;
            case R.id.btn_add_to_card:
                // setData must run before isAddCartOk so the check sees the current selection; the
                // count is then re-read from the box so a typed value not confirmed with Done is
                // still used.
                setData();
                mCount = Integer.parseInt("" + mEtCount.getText());
                if (isAddCartOk()) {
                    addToCart();
                }
                break;
            case R.id.btn_buy:
                setData();
                if (isAddCartOk()) {
                    mTDialog.show();
                    // The count is read only after the selection has passed validation.
                    mCount = Integer.parseInt("" + mEtCount.getText());
                    LogUtil.w("PERIOD_YEAR_LIST1111111111", "" + mEtCount.getText());
                    // Sends the same product fields as addToCart, but through ApiUtil and with
                    // fixed codes that ApiUtil passes on to the server.
                    ApiUtil.addToCart("" + mId,
                            "" + mUserId,
                            "" + mCount,
                            "2",
                            mSrc,
                            mTitle,
                            mPeriodIds,
                            "1",
                            "1",
                            "0",
                            new OnGsonObjListener() {
                                @Override
                                public void onGson(final BaseResult result) {
                                    if (result.result == ResponseResult.SUCCESS) {
                                        // Only an AddToCartResult carries data; its value becomes
                                        // the ids extra for the order confirmation screen.
                                        if (result instanceof AddToCartResult) {
                                            final AddToCartResult addToCartResult = (AddToCartResult) result;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mTDialog.dismiss();
                                                    Intent intent = new Intent(AddToCartActivity.this, ConfirmPeriodicalOrderActivity.class);
                                                    intent.putExtra("ids", "" + addToCartResult.data);
                                                    intent.putExtra("is_home", false);
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    } else {
                                        // On failure the server's message is shown and the user
                                        // stays on this screen.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mTDialog.dismiss();
                                                Toast.makeText(AddToCartActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            });
                }
                break;
        }
    }

    private void findViews() {
        mTxtTitle = findViewById(R.id.txt_title);
        mImg = findViewById(R.id.img);
        mSpinnerYear = findViewById(R.id.spinner_year);
        mRecyclerPeriod = findViewById(R.id.recycler_period);
        mBtnMinus = findViewById(R.id.btn_minus);
        mEtCount = findViewById(R.id.et_count);
        mBtnPlus = findViewById(R.id.btn_plus);
        mBtnAddToCart = findViewById(R.id.btn_add_to_card);
        mBtnBuy = findViewById(R.id.btn_buy);
    }

    private void setLayoutManagers() {
        // Three issues per row.
        mRecyclerPeriod.setLayoutManager(new GridLayoutManager(this, 3));
    }

    private void setAdapters() {
        // The adapter keeps a reference to mList itself, so clearing and refilling mList and then
        // notifying is enough to update the grid.
        mAdapter = new PeriodAdapter(mList);
        mAdapter.setChangeListener(mChangeListener);
        mRecyclerPeriod.setAdapter(mAdapter);
    }

    private void setListeners() {
        mSpinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Runs for the automatic first selection after the adapter is set, as well as for
                // each later user choice.
                mYear = mYearAdapter.getItem(i);
                getPeriods();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mBtnMinus.setOnClickListener(this);
        mBtnPlus.setOnClickListener(this);
        mEtCount.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Send, or an Enter key-down all commit the typed count; returning false
                // lets the editor's default handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    mEtCount.clearFocus();
                    if (mChangeListener != null) {
                        mChangeListener.hideKeyboard();
                    }
                    onDone();
                }
                return false;
            }
        });
        mBtnAddToCart.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);
    }


    /**
     * Each parameter is added both to the URL and to a LinkedHashMap, which keeps insertion order;
     * the sign is computed by EncryptUtil.Md5Data from that map, so the two must get the same keys
     * in the same order.
     */
    private void getYears() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = sp.getInt("user_id", 0);

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        String address = "http://203.0.113.10:80/api/product/buyPeriodicalIdPage";
        address = StringUtil.addURLParam(address, "periodicalId", mId + "");
        map.put("periodicalId", mId + "");

        address = StringUtil.addURLParam(address, "userId", userId + "");
        map.put("userId", userId + "");

        address = StringUtil.addURLParam(address, "type", "1");
        map.put("type", "1");

        // The sign itself is left out of the map because it is computed from the map.
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(map));
        LogUtil.w("PERIOD_YEAR_LIST", address);
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged: the spinner stays empty and no issues are loaded.
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    PeriodYearResult periodYearResult = new Gson().fromJson(responseText, PeriodYearResult.class);
                    if (periodYearResult.result == ResponseResult.SUCCESS) {
                        // The adapter is built on the callback thread but attached to the spinner
                        // on the UI thread.
                        mYearAdapter = new ArrayAdapter<>(
                                AddToCartActivity.this,
                                android.R.layout.simple_list_item_1,
                                periodYearResult.data.yearList
                        );
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSpinnerYear.setAdapter(mYearAdapter);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Issues are listed by mPeriodId and the chosen year, signed the same way as in getYears.
     */
    private void getPeriods() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        String address = "http://203.0.113.10:80/api/product/getQiciList";
        address = StringUtil.addURLParam(address, "period", mPeriodId + "");
        map.put("period", mPeriodId + "");

        address = StringUtil.addURLParam(address, "year", mYear);
        map.put("year", mYear);

        address = StringUtil.addURLParam(address, "type", "1");
        map.put("type", "1");

        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(map));
        LogUtil.w("PERIOD_LIST", address);
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                final PeriodResult periodResult = new Gson().fromJson(responseText, PeriodResult.class);
                if (periodResult.result == ResponseResult.SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both lists are cleared together so the checked subset never refers
                            // to issues from a previous year.
                            mList.clear();
                            mCheckedList.clear();
                            mList.addAll(DataMapper.periods(periodResult.data));
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Normalises the count box. Examples: "" raises message 3 and becomes "1"; "0" raises message
     * 3 and is rewritten to 1; "007" parses to 7 and is rewritten as "7"; non-digit or overflowing
     * text fails to parse, is treated as 0, and so becomes 1.
     */
    private void onDone() {
        // The old value is kept so onCountChange fires only when the number actually changes.
        int prevCount = mCount;
        if ("".equals(mEtCount.getText().toString())) {
            if (mChangeListener != null) {
                mChangeListener.invalidCountMsg(3);
            }
            mEtCount.setText("1");
        }

        String s = mEtCount.getText().toString();
        int number;
        try {
            number = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            number = 0;
        }

        if (number < 1) {
            if (mChangeListener != null) {
                mChangeListener.invalidCountMsg(3);
            }
            number = 1;
        }

        mCount = number;
        // The box is rewritten only when its text differs from the normalised number.
        if (!s.equals("" + number)) {
            mEtCount.setText(String.valueOf(number));
        }

        // The minus button's colour follows the same rule as in onClick: greyed out at 1, normal
        // above.
        if (mCount > 1) {
            mBtnMinus.setTextColor(getResources().getColor(R.color.grey_darker));
        } else {
            mBtnMinus.setTextColor(getResources().getColor(R.color.px_grey_transparent));
        }

        if (prevCount != number) {
            if (mChangeListener != null) {
                mChangeListener.onCountChange();
            }
        }

        if (mChangeListener != null) {
            mChangeListener.hideKeyboard();
        }
    }

    /**
     * Example: issues 5 then 9 checked gives "5,9," and then, after the trailing comma is removed,
     * "5,9"; no checked issues gives "".
     */
    private String getIds() {
        if (mCheckedList.isEmpty()) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (Period p : mCheckedList) {
                sb.append(p.getId());
                sb.append(",");
            }

            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    }

    private void setData() {
        mPeriodIds = getIds();
    }

    private boolean isAddCartOk() {
        // An empty id string blocks both the add and the buy paths with a prompt to select issues.
        if (TextUtils.isEmpty(mPeriodIds)) {
            Toast.makeText(this, R.string.please_select_periods, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Signed like the other requests; desc carries the comma-joined issue ids, and productpic and
     * productname are the image source and title from the intent.
     */
    private void addToCart() {
        mTDialog.show();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = sp.getInt("user_id", 0);

        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        String address = "http://203.0.113.10:80/api/order/createCardShop";
        address = StringUtil.addURLParam(address, "productid", mId + "");
        map.put("productid", mId + "");

        address = StringUtil.addURLParam(address, "userId", userId + "");
        map.put("userId", userId + "");

        address = StringUtil.addURLParam(address, "count", mCount + "");
        map.put("count", mCount + "");

        address = StringUtil.addURLParam(address, "producttype", "2");
        map.put("producttype", "2");

        address = StringUtil.addURLParam(address, "productpic", mSrc);
        map.put("productpic", mSrc);

        address = StringUtil.addURLParam(address, "productname", mTitle);
        map.put("productname", mTitle);

        address = StringUtil.addURLParam(address, "desc", mPeriodIds);
        map.put("desc", mPeriodIds);

        address = StringUtil.addURLParam(address, "type", "0");
        map.put("type", "0");

        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(map));
        LogUtil.w("ADD_TO_CART", address);
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the dialog is closed without any message to the user.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    final BaseResult baseResult = new Gson().fromJson(responseText, BaseResult.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialog.dismiss();
                            // The server's message is shown whether or not the add succeeded.
                            Toast.makeText(AddToCartActivity.this, baseResult.msg, Toast.LENGTH_SHORT).show();
                            if (baseResult.result == ResponseResult.SUCCESS) {
                                // On success a local broadcast asks any cart screen in the app to
                                // reload its contents.
                                LocalBroadcastManager
                                        .getInstance(AddToCartActivity.this)
                                        .sendBroadcast(new Intent("com.caldalix.salesandmarket.REFRESH_CART"));
                            }
                        }
                    });
                }
            }
        });
    }
}
