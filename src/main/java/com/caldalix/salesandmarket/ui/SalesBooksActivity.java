/*
 * Shows a three-column grid of items fetched page by page over HTTP, and opens a detail screen for
 * whichever item is tapped. onCreate wires the views, layout, adapter and listeners, then starts
 * the first load. Pull-to-refresh goes back to page one through refresh(), while the adapter's
 * load-more callback advances the page before calling searchForMore. searchForMore builds a signed
 * query URL, parses the JSON reply on the network callback thread, and hands the list to the UI
 * thread, where page one replaces the adapter's data and later pages are appended. mPageController
 * is the page state every one of these paths reads and moves, and onSearchFailed steps it back
 * when a later page fails.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.SalesBookAdapter2;
import com.caldalix.salesandmarket.data.bean.SalesBook;
import com.caldalix.salesandmarket.data.net.response.CourseResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SalesBooksActivity extends BaseActivity {

    /**
     * Items requested per page; it is sent as pageSize, so it is also one of the signed
     * parameters.
     */
    private static final int PAGE_SIZE = 12;

    private TextView mTvToolbarTitle;
    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private SalesBookAdapter2 mAdapter;
    private View mNoDataView;

    /**
     * Holds the current page and total page count; refresh, load-more and failure handling move
     * it, and the response callback reads it to choose between replacing and appending.
     */
    private PageController mPageController = new PageController();
    /**
     * Read from default shared preferences, and 0 when no "user_id" is stored; that 0 is still
     * sent as userId.
     */
    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_refresh_recycler);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = sharedPreferences.getInt("user_id", 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        // Must run before the title is set and before setAdapters, because both use views looked
        // up here (setAdapters needs mNoDataView and mRecyclerView).
        findViews();

        mTvToolbarTitle.setText(R.string.sales_book);

        setLayoutManagers();

        setAdapters();

        setListeners();

        // The first load is not started by a swipe, so the spinner is turned on by hand to show
        // it.
        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);

        mSrl = (SwipeRefreshLayout) findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);

        // Inflated against the recycler's parent only for layout params and not attached (false);
        // the adapter shows it as the empty view when the list has no items.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data,
                (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    private void setAdapters() {
        mAdapter = new SalesBookAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request so that searchForMore sends the next
                // page number; if that request fails, onSearchFailed moves it back, so the next
                // load-more asks for the same page again.
                mPageController.nextPage();
                searchForMore();
            }
        });
        mAdapter.setEmptyView(mNoDataView);

        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        //点击item
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is looked up by position in the adapter's data, and its collection flag
                // picks which detail screen opens.
                SalesBook salesBook = (SalesBook) adapter.getItem(position);
                if (salesBook.isCollection()) {
                    // Collection items pass their display fields as extras so the detail screen
                    // can show them directly; TEACHER_ID is always 0 from here.
                    Intent intent = new Intent(SalesBooksActivity.this, CollectionCourseDetailActivity.class);
                    intent.putExtra("PIC_URL", salesBook.getSrc());
                    intent.putExtra("NAME", salesBook.getName());
                    intent.putExtra("TITLE", salesBook.getTitle());
                    intent.putExtra("STUDENT_NUM", salesBook.getFollowers());
                    intent.putExtra("PRESENT_PRICE", salesBook.getPrice());
                    intent.putExtra("IS_SUBSCRIBED", salesBook.isSubscribed());
                    intent.putExtra("TEACHER_ID", 0);
                    intent.putExtra("product_id", salesBook.getId());
                    startActivity(intent);
                } else {
                    // Other items pass only their id and image URL.
                    Intent intent = new Intent(SalesBooksActivity.this, CourseDetailActivity.class);
                    intent.putExtra("product_id", salesBook.getId());
                    intent.putExtra("COURSE_IMG_URL", salesBook.getSrc());
                    startActivity(intent);
                }
            }
        });
    }

    private void refresh() {
        mPageController.firstPage();
        // Load-more is off while page one loads, so the adapter cannot ask for page two before the
        // first page arrives; the success path turns it back on when more pages remain.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        // LinkedHashMap keeps insertion order, so Md5Data sees the parameters in the same order
        // they are appended to the URL: userId, classtype, type, page, pageSize.
        Map<String, String> paramMap = new LinkedHashMap<>();

        String url = "http://203.0.113.10:80/api/product/ondemand";
        url = StringUtil.addURLParam(url, "userId", mUserId + "");
        paramMap.put("userId", mUserId + "");
        url = StringUtil.addURLParam(url, "classtype", "0");
        paramMap.put("classtype", "0");
        url = StringUtil.addURLParam(url, "type", "4");
        paramMap.put("type", "4");
        url = StringUtil.addURLParam(url, "page", mPageController.getCurrentPage() + "");
        paramMap.put("page", mPageController.getCurrentPage() + "");
        url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
        paramMap.put("pageSize", PAGE_SIZE + "");

        // The sign value is computed from paramMap and appended last, so it does not cover itself.
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(paramMap));
        LogUtil.w("sales books_LIST", url);
        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                onSearchFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This runs on OkHttp's worker thread, not the UI thread, so every view change
                // below is posted with runOnUiThread.
                String responseText = response.body().string();

                // A body that is not JSON, and JSON whose result is not SUCCESS, both fall through
                // to onSearchFailed.
                if (Utility.isJson(responseText)) {
                    Gson gson = new Gson();
                    final CourseResult courseResult = gson.fromJson(responseText, CourseResult.class);
                    if (courseResult.result == ResponseResult.SUCCESS) {
                        // Total pages are stored before the UI update is posted, so hasNextPage
                        // below sees the new count.
                        mPageController.setTotalPages(courseResult.totalPage);

                        final List<SalesBook> beanList = DataMapper.salesBooks(courseResult.data);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSrl.setRefreshing(false);
                                // Page 1 (first load or refresh) replaces the list and drops old
                                // items; any later page is appended.
                                if (mPageController.getCurrentPage() > 1) {
                                    mAdapter.addData(beanList);
                                } else {
                                    mAdapter.setNewData(beanList);
                                    int count = beanList.size();
                                }

                                // Ends the adapter's loading state; then either load-more is
                                // enabled for another page, or loadMoreEnd(false) marks the list
                                // as finished.
                                mAdapter.loadMoreComplete();
                                if (mPageController.hasNextPage()) {
                                    mAdapter.setEnableLoadMore(true);
                                } else {
                                    mAdapter.loadMoreEnd(false);
                                }
                            }
                        });
                        // Returning here keeps the success path from also reaching the failure
                        // call below.
                        return;
                    }
                }
                onSearchFailed();
            }
        });
    }

    private void onSearchFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner stops on every failure; a page-one failure leaves the current list
                // as it was.
                mSrl.setRefreshing(false);
                // For a later page, the page is stepped back so the next nextPage-then-search asks
                // for the same page. For example, page 3 fails, goes back to 2, and the next
                // load-more requests page 3 again, with loadMoreFail showing the adapter's failed
                // state meanwhile.
                if (mPageController.getCurrentPage() > 1) {
                    mPageController.previousPage();
                    mAdapter.loadMoreFail();
                }
            }
        });
    }
}
