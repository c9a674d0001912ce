/*
 * Shows the signed-in user's bought live-course orders as a paged, pull-to-refresh list. initView
 * must run before getDataFromServer, because the first load uses the views and adapter it sets up.
 * A pull to refresh resets to page 1, and the adapter's load-more callback advances the page; both
 * then call searchForMore, which sends a signed query on OkHttp's background thread. Replies and
 * failures are applied on the UI thread only while the page they asked for is still the
 * controller's current page.
 */
package com.caldalix.salesandmarket.ui;

import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ProductAdapter2;
import com.caldalix.salesandmarket.data.bean.Product;
import com.caldalix.salesandmarket.data.net.response.ProductResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.PreciousType;
import com.caldalix.salesandmarket.util.constant.ResponseResult;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 *直播课程
 * */

public class BoughtLiveCourseFragment extends BaseFragment {

    private SwipeRefreshLayout mSrl;
    private View mNoDataView;
    private ProductAdapter2 mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Holds the current page and the total page count from the last successful reply, and is read
     * on both threads.
     */
    private PageController mPageController = new PageController();
    private static final int PAGE_SIZE = 10;
    /**
     * Refreshed from default shared preferences on each getDataFromServer call, defaulting to 0.
     */
    private int mUserId;

    @Override
    protected void initView() {
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycler;
    }

    @Override
    protected void getDataFromServer() {

        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id",0);

        // The first load shows the spinner itself, because refresh() does not set the refreshing
        // state.
        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.recycler);
        // Attached later by the adapter as its empty view, so it is inflated without joining the
        // parent.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
    }

    private void setAdapters() {
        mAdapter = new ProductAdapter2();

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; onLoadFailed moves it back if that page
                // fails.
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
    }

    private void refresh() {
        // refresh page number, for no data view
        mPageController.firstPage();

        // disable load more while pulling to refresh
        mAdapter.setEnableLoadMore(false);

        searchForMore();
    }

    /**
     * Called from OkHttp's thread, so the work is posted to the UI thread and dropped if the
     * fragment has no activity.
     */
    private void onLoadFailed(final int page) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stale check by page number. Example: page 3 is in flight when a refresh
                    // resets to page 1; the later page 3 failure sees 3 != 1 and is ignored.
                    if (page != mPageController.getCurrentPage()) {
                        return;
                    }
                    mSrl.setRefreshing(false);
                    // A failed first page only stops the spinner and keeps the current list; a
                    // failed later page steps back one page and shows the adapter's retry state,
                    // so a retry asks for the same page.
                    if (page > 1) {
                        mPageController.previousPage();
                        mAdapter.loadMoreFail();
                    }
                }
            });
        }
    }

    private void searchForMore() {

        String producttype = "8";
        // Parameters go into the URL and the map in the same order, and LinkedHashMap keeps that
        // order for the signing call; "sign" is appended only to the URL.
        LinkedHashMap<String, String> paramMaps = new LinkedHashMap<>();
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/order/getOrders", "userId", mUserId + "");
        paramMaps.put("userId", mUserId + "");
        url = StringUtil.addURLParam(url, "producttype", producttype);
        paramMaps.put("producttype", producttype);
        url = StringUtil.addURLParam(url, "page", mPageController.getCurrentPage() + "");
        paramMaps.put("page", mPageController.getCurrentPage() + "");
        url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
        paramMaps.put("pageSize", PAGE_SIZE + "");
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(paramMaps));
        LogUtil.w("PRECIOUS_LIST", url);
        // Read after the URL is built, so it matches the page value sent in the query.
        final int page = mPageController.getCurrentPage();

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onLoadFailed(page);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();

                if (Utility.isJson(responseText)) {
                    ProductResult result = new Gson().fromJson(responseText, ProductResult.class);
                    if (result.result == ResponseResult.SUCCESS) {

                        // Stored on the background thread before the data check, so a later
                        // hasNextPage uses this reply's total.
                        mPageController.setTotalPages(result.totalPage);

                        if (result.data != null) {
                            final List<Product> beanList = DataMapper.preciousList(result.data, "学习", PreciousType.LIVE_COURSE, false);

                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops a reply whose page is no longer current, such as
                                        // one that arrives after a refresh has reset paging.
                                        if (page != mPageController.getCurrentPage()) {
                                            return;
                                        }
                                        mSrl.setRefreshing(false);
                                        // Page 1 replaces the adapter data, which clears the old
                                        // list on refresh; later pages are appended.
                                        if (page > 1) {
                                            mAdapter.addData(beanList);
                                        } else {
                                            mAdapter.setNewData(beanList);
                                        }

                                        mAdapter.loadMoreComplete();
                                        // Load-more is turned back on only while more pages
                                        // remain, undoing the disable done in refresh().
                                        if (mPageController.hasNextPage()) {
                                            mAdapter.setEnableLoadMore(true);
                                        } else {
                                            // show loadMoreEnd view
                                            mAdapter.loadMoreEnd(false);
                                        }
                                    }
                                });
                            }
                            // Skips the failure call below, which every other outcome reaches.
                            return;
                        }

                    }
                }
                // Reached for a non-JSON body, a result other than SUCCESS, or a success with null
                // data.
                onLoadFailed(page);
            }
        });
    }
}
