/*
 * Shows a paged three-column grid of magazines filtered by a year tab and a sort choice, plus a
 * cart badge. onCreate loads the year list first; its success handler builds the year tabs on the
 * UI thread, selects the first year and calls refresh(), which resets paging and fetches page one
 * via searchForMore(). Scrolling to the end advances the PageController and calls searchForMore()
 * again, and a failed load rolls the page back. mYear and mPageController are shared by the tab,
 * sort, swipe and load-more paths, and every view update is posted to the UI thread because the
 * HTTP callbacks run elsewhere.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.PeriodicalAdapter2;
import com.caldalix.salesandmarket.data.bean.Magazine;
import com.caldalix.salesandmarket.data.net.model.MagazineModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.GetShopCartCountResponse;
import com.caldalix.salesandmarket.data.net.response.MagazineResult;
import com.caldalix.salesandmarket.data.net.response.YearResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.ui.common.view.SortView;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyColors;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.constant.SortType;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 描述：期刊（选刊）界面。
 */

public class PeriodicalActivity extends BaseActivity
        implements View.OnClickListener{
    /**
     * Intent extra key; when true, the isTop query parameter becomes "1" so the list is limited to
     * pinned magazines.
     */
    public static final String IS_TOP = "is_top";
    private static final String TAG = "Periodical";
    /**
     * Rows requested per page; with the three-column grid, a full page fills four rows.
     */
    private static final int PAGE_SIZE = 12;

    /**
     * Shared page cursor: load-more moves it forward, refresh resets it to the first page, and a
     * failed load moves it back.
     */
    private PageController mPageController;
    private boolean mIsTop;
    private int mUserId;
    private FragmentContainerHelper mFragmentContainerHelper;
    private MyReceiver mReceiver;

    private MagicIndicator mIndicator;
    private SortView mSort;
    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private ImageButton mImgBtnCart;
    private View mNoDataView;
    private TextView mViewNewMsg;

    private PeriodicalAdapter2 mAdapter;

    private List<String> mTitleDataList;
    /**
     * Year tab currently selected; it stays empty until the year list arrives, and each list
     * response is checked against it.
     */
    private String mYear = "";

    /**
     * Both objects exist from construction, so the receiver can be registered in onCreate and
     * unregistered in onDestroy without null checks.
     */
    public PeriodicalActivity() {
        mPageController = new PageController();
        mReceiver = new MyReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_periodical);

        // 从上一个界面中获取传递过来的值，判定是否只筛选置顶的期刊
        mIsTop = getIntent().getBooleanExtra(IS_TOP, false);

        // 获取当前登录的用户ID
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to 0 when no user id is stored, and that 0 is sent as userId in both the list
        // and cart requests.
        mUserId = preferences.getInt("user_id", 0);

        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
        findViews();

        // The year request is asynchronous, so the adapter and listeners below are already set up
        // by the time its callback calls refresh().
        getYears();

        mFragmentContainerHelper = new FragmentContainerHelper(mIndicator);
        mFragmentContainerHelper.setInterpolator(new OvershootInterpolator(2.0f));
        mFragmentContainerHelper.setDuration(300);

        setLayoutManagers();
        setAdapters();
        setListeners();

        // Whenever another screen sends this local broadcast, MyReceiver fetches the cart count
        // again.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldalix.salesandmarket.CHANGE_CART_PRODUCT_COUNT");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search)
        {
            Intent intent = new Intent(PeriodicalActivity.this, SearchActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    private void findViews() {
        mIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mSort = (SortView) findViewById(R.id.sort);
        mSrl = (SwipeRefreshLayout) findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Inflated against the grid's parent only so it gets layout params; it stays detached
        // until it is shown as the adapter's empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
        mImgBtnCart = (ImageButton) findViewById(R.id.imgBtnCart);
        mViewNewMsg = (TextView) findViewById(R.id.view_new_msg);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    private void setAdapters() {
        mAdapter = new PeriodicalAdapter2();
        // 设置上拉加载监听
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The cursor is advanced before the request; if the request fails, onLoadFailed
                // steps it back so the next attempt asks for the same page again.
                mPageController.nextPage();
                searchForMore();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mSort.setOnSortViewClickListener(new SortView.OnSortViewClickListener() {
            @Override
            public void onClick() {
                // Any change of sort field or direction reloads from page one, because
                // searchForMore reads both values from the SortView on every call.
                LogUtil.w(TAG, mSort.getSortType() + "-" + mSort.isAsc());
                // 重新加载数据
                refresh();
            }
        });
        // 设置刷新监听
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // A swipe reloads the tabs and then, on success, resets to the first year, so a
            // previously selected year is not kept.
            @Override
            public void onRefresh() {
                // getYears()方法里面会调用refresh()
                getYears();
            }
        });
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Magazine magazine = (Magazine) adapter.getItem(position);
                // Only a magazine that has an electronic edition and is already bought opens the
                // e-book contents screen; every other item opens the product detail screen keyed
                // by its id.
                if (magazine.isHasEVersion() && magazine.isBought()) {
                    Intent intent = new Intent(PeriodicalActivity.this, EBookContentTableActivity.class);
                    intent.putExtra("PUB_ID", magazine.getPeriodId());
                    intent.putExtra("IMG_URL", magazine.getSrc());
                    intent.putExtra("BOOK_NAME", magazine.getText());
                    intent.putExtra("PRODUCT_ID", magazine.getId());
                    intent.putExtra("IS_BOUGHT_EBOOK", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PeriodicalActivity.this, MagazineDetailActivity.class);
                    intent.putExtra("product_id", magazine.getId());
                    startActivity(intent);
                }
            }
        });
        mImgBtnCart.setOnClickListener(this);
    }

    private void getYears() {
        // The year list takes no parameters, so the sign is computed over an empty map.
        LinkedHashMap params = new LinkedHashMap<String, String>();
        String address = "http://203.0.113.10:80/api/product/getYears";
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(params));
        LogUtil.w("getyears", address);
        HttpUtil.sendOkHttpRequest(address, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onYearsFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A body that is not JSON, or a transport failure, stops the spinner and shows a
                // toast; a parsed result that is not SUCCESS leaves the screen as it is.
                String responseText = response.body().string();
                if (!Utility.isJson(responseText)) {
                    onYearsFailed();
                    return;
                }
                Gson gson = new Gson();
                final YearResult yearResult = gson.fromJson(responseText, YearResult.class);
                if (yearResult != null && yearResult.result == ResponseResult.SUCCESS) {
                    mTitleDataList = yearResult.data;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Navigator views must be created on the UI thread, while the year
                            // list itself was parsed on the network thread.
                            CommonNavigator commonNavigator = new CommonNavigator(PeriodicalActivity.this);
                            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                                @Override
                                public int getCount() {
                                    // Returns 0 for a null list, so a missing data field produces
                                    // no tabs instead of a crash.
                                    return mTitleDataList == null ? 0 : mTitleDataList.size();
                                }

                                @Override
                                public IPagerTitleView getTitleView(Context context, final int index) {
                                    SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                                    simplePagerTitleView.setText(mTitleDataList.get(index));
                                    simplePagerTitleView.setNormalColor(Color.BLACK);
                                    simplePagerTitleView.setSelectedColor(MyColors.INDICATOR_HIGHLIGHT);
                                    simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Moves the indicator line to the tapped tab, then
                                            // makes that tab's year current and reloads the list
                                            // from page one.
                                            mFragmentContainerHelper.handlePageSelected(index);
                                            if (!mTitleDataList.isEmpty()) {
                                                mYear = mTitleDataList.get(index);
                                                refresh();
                                            }
                                        }
                                    });
                                    return simplePagerTitleView;
                                }

                                @Override
                                public IPagerIndicator getIndicator(Context context) {
                                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                                    // MODE_EXACTLY draws a fixed 30dp line under the selected
                                    // title, and the equal title weight below gives every tab the
                                    // same width.
                                    indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                                    indicator.setLineHeight(UIUtil.dip2px(context, MyNumbers.INDICATOR_LINE_HEIGHT));
                                    indicator.setLineWidth(UIUtil.dip2px(context, 30));
                                    indicator.setColors(MyColors.INDICATOR_HIGHLIGHT);
                                    return indicator;
                                }

                                @Override
                                public float getTitleWeight(Context context, int index) {
                                    return 1.0f;
                                }
                            });
                            mIndicator.setNavigator(commonNavigator);
                        }
                    });
                    // Selects the first year as soon as the list arrives; an empty list makes no
                    // list request.
                    if (!mTitleDataList.isEmpty()) {
                        mYear = mTitleDataList.get(0);
                        refresh();
                    }

                }
            }
        });
    }

    /**
     * Only ends the swipe spinner and shows a toast; paging state is untouched because no list
     * request was made.
     */
    private void onYearsFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSrl.setRefreshing(false);
                Toast.makeText(PeriodicalActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSrl.setRefreshing(false);
                // Rolls back the nextPage() done by load-more, so pageNow is not skipped on retry;
                // the adapter then shows its load-more failure state.
                mPageController.previousPage();
                mAdapter.loadMoreFail();
            }
        });
    }

    /**
     * Wrapped in runOnUiThread because it is called both from UI listeners and from the year
     * request's network callback.
     */
    private void refresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSrl.setRefreshing(true);
                mPageController.firstPage();
                // 首次加载时需要禁用上拉加载监听
                mAdapter.setEnableLoadMore(false);
                searchForMore();
                getCartProductCount();
            }
        });
    }

    /**
     * Builds the list query from the sort view, mYear, the page cursor, the top flag and the user
     * id, then applies the response to the adapter.
     */
    private void searchForMore() {
        int paixu;
        // Maps the SortView choice to the server code: TIME to SortType.TIME, POP to
        // SortType.HOTNESS, SALES to SortType.SALES, and anything else falls back to TIME.
        switch (mSort.getSortType()) {
            case TIME: {
                paixu = SortType.TIME;
                break;
            }
            case POP: {
                paixu = SortType.HOTNESS;
                break;
            }
            case SALES: {
                paixu = SortType.SALES;
                break;
            }
            default: {
                paixu = SortType.TIME;
                break;
            }
        }

        String sort;
        if (mSort.isAsc()) {
            sort = "ASC";
        } else {
            sort = "DESC";
        }

        // The year at request time is captured so a response for a tab the user has since left can
        // be recognised and dropped.
        final String year = mYear;
        LinkedHashMap params = new LinkedHashMap<String, String>();
        String address = "http://203.0.113.10:80/api/product/getMoreMagazines";

        // Each parameter is added to both the URL and the LinkedHashMap in the same order, so the
        // sign below is computed over exactly the values sent; for page 2 the URL carries
        // pageNow=2 and pageSize=12.
        address = StringUtil.addURLParam(address, "type", mYear);
        params.put("type", mYear);

        address = StringUtil.addURLParam(address, "pageNow", "" + mPageController.getCurrentPage());
        params.put("pageNow", "" + mPageController.getCurrentPage());

        address = StringUtil.addURLParam(address, "pageSize", "" + PAGE_SIZE);
        params.put("pageSize", "" + PAGE_SIZE);

        address = StringUtil.addURLParam(address, "isTop", mIsTop ? "1" : "0");
        params.put("isTop", mIsTop ? "1" : "0");

        address = StringUtil.addURLParam(address, "userId", "" + mUserId);
        params.put("userId", "" + mUserId);
        address = StringUtil.addURLParam(address, "paixu", "" + paixu);
        params.put("paixu", "" + paixu);
        address = StringUtil.addURLParam(address, "sort", sort);
        params.put("sort", sort);
        // The sign is appended last and is not itself part of the map it is computed from.
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(params));
        LogUtil.w("PERIODICAL_LIST", address);
        HttpUtil.sendOkHttpRequest(address, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onLoadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-JSON body, a non-SUCCESS result or a null data list all end in
                // onLoadFailed below; only the success path returns early.
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    Gson gson = new Gson();
                    final MagazineResult magazineResult = gson.fromJson(responseText, MagazineResult.class);
                    if (magazineResult.result == ResponseResult.SUCCESS) {
                        // The total page count from this response is what hasNextPage() checks
                        // further down.
                        mPageController.setTotalPages(magazineResult.totalPage);
                        List<MagazineModel> list = magazineResult.data;
                        if (list != null) {
                            final List<Magazine> beanList = DataMapper.magazines(list, Magazine.LAYOUT_NORMAL);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If the user switched years while this request ran, the
                                    // result is discarded so rows from two years are never mixed.
                                    if (!year.equals(mYear)) {
                                        return;
                                    }
                                    mSrl.setRefreshing(false);
                                    // Page one replaces the adapter data, and any later page
                                    // appends to it; for example, after load-more moves to page 3,
                                    // these twelve rows go after the first twenty-four.
                                    if (mPageController.getCurrentPage() > 1) {
                                        mAdapter.addData(beanList);
                                    } else {
                                        mAdapter.setNewData(beanList);
                                        // An empty first page shows the no-data view; an empty
                                        // later page only appends nothing.
                                        if (beanList.size() == 0) {
                                            mAdapter.setEmptyView(mNoDataView);
                                        }
                                    }
                                    // 上拉加载完成
                                    mAdapter.loadMoreComplete();
                                    // When the current page is the last, loadMoreEnd(false) shows
                                    // the end-of-list footer instead of enabling another load.
                                    if (mPageController.hasNextPage()) {
                                        // 开启上拉加载
                                        mAdapter.setEnableLoadMore(true);
                                    } else {
                                        mAdapter.loadMoreEnd(false);
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
                onLoadFailed();
            }
        });
    }

    /**
     * The only view registered with this listener is the cart button, which opens the cart screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBtnCart: {
                Intent intent = new Intent(this, Cart2Activity.class);
                startActivity(intent);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Requests the cart count for the stored user id; a null or non-SUCCESS response leaves the
     * badge unchanged.
     */
    private void getCartProductCount() {
        ApiUtil.getShopCartCount(String.valueOf(mUserId), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                final GetShopCartCountResponse response = (GetShopCartCountResponse) result;
                if (response != null) {
                    if (response.result == ResponseResult.SUCCESS) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                displayCartProductCount(response.data);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Counts above 99 are capped at "99+" (150 shows "99+", 7 shows "7"); zero or less hides the
     * badge with INVISIBLE, so the layout keeps its space.
     */
    private void displayCartProductCount(int count) {
        if (count > 0) {
            mViewNewMsg.setVisibility(View.VISIBLE);
            String countText;
            if (count > 99) {
                countText = "99+";
            } else {
                countText = String.valueOf(count);
            }
            mViewNewMsg.setText(countText);
        } else {
            mViewNewMsg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reacts only to the cart-count broadcast registered in onCreate by refreshing the badge; any
     * other action is ignored.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.caldalix.salesandmarket.CHANGE_CART_PRODUCT_COUNT": {
                    getCartProductCount();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
