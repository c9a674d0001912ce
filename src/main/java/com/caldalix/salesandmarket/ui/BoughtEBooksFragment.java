/*
 * Shows the signed-in user's bought e-book orders as a paged, pull-to-refresh list and opens one
 * of two screens when an item is tapped. initView must run before getDataFromServer, because the
 * first load uses the refresh layout and adapter it creates. Both a pull to refresh and the
 * adapter's load-more callback end in searchForMore, which builds a signed order query for the
 * current page and sends it on OkHttp's background thread. The result is posted back to the UI
 * thread. mRequestId marks the newest request so that replies to older ones are dropped, and
 * mPageController holds the page position shared by the request and the reply.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.EBookAdapter2;
import com.caldalix.salesandmarket.data.bean.EBook;
import com.caldalix.salesandmarket.data.net.response.ProductResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** 已购电子书刊
 */

public class BoughtEBooksFragment extends BaseFragment {

    private SwipeRefreshLayout mSrl;
    private View mNoDataView;
    private EBookAdapter2 mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Holds the current page and the total page count from the last successful reply; load-more
     * advances it and loadFailed steps it back.
     */
    private PageController mPageController = new PageController();
    private static final int PAGE_SIZE = 10;
    /**
     * Read from default shared preferences on every getDataFromServer call, so it is 0 when no
     * "user_id" is stored.
     */
    private int mUserId;
    /**
     * Incremented once per request; a reply is applied only if its captured id still equals this
     * field, so only the latest request can touch the list.
     */
    private int mRequestId;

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

        // The first load shows the spinner itself, because refresh() only resets paging and does
        // not set the refreshing state.
        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.recycler);
        // Inflated against the RecyclerView's parent for layout params but not attached, since the
        // adapter shows it as its empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
    }

    private void setAdapters() {
        mAdapter = new EBookAdapter2();

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; if that request fails, loadFailed moves
                // it back so a retry asks for the same page.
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

        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Items with subType 1 open the contents table with their issue id, image, title
                // and product id; all others open AlbumActivity with the item id and product id.
                EBook bean = (EBook) adapter.getItem(position);
                if (bean.getSubType() == 1) {
                    Intent intent = new Intent(mContext, EBookContentTableActivity.class);
                    intent.putExtra("PUB_ID", bean.getQiciId());
                    intent.putExtra("IMG_URL", bean.getSrc());
                    intent.putExtra("BOOK_NAME", bean.getTitle());
                    intent.putExtra("PRODUCT_ID", bean.getProductId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, AlbumActivity.class);
                    intent.putExtra("ITEM_ID", bean.getId());
                    intent.putExtra("PRODUCT_ID", bean.getProductId());
                    startActivity(intent);
                }
            }

        });
    }

    private void refresh() {
        //refresh page number, for no data view
        mPageController.firstPage();

        //disable load more while pulling to refresh
        mAdapter.setEnableLoadMore(false);

        searchForMore();
    }

    private void searchForMore() {

        // Captured before the call so the failure path knows which page was asked for, even if
        // paging moves on meanwhile.
        final int page = mPageController.getCurrentPage();
        // Example: load-more sends request 3, then a pull to refresh sends request 4; when the
        // late reply to 3 arrives, 3 != 4, so it is ignored.
        final int requestId = ++mRequestId;

        String producttype = "16";

        LinkedHashMap<String, String> paramMaps = new LinkedHashMap<>();
        // Each parameter is added to both the URL and the map in the same order, and LinkedHashMap
        // keeps insertion order for the signing call; "sign" itself is appended only to the URL.
        String url = StringUtil.addURLParam("http://203.0.113.10:80/api/order/getOrders", "userId", mUserId + "");
        paramMaps.put("userId", mUserId + "");
        url = StringUtil.addURLParam(url, "producttype", producttype);
        paramMaps.put("producttype", producttype);
        url = StringUtil.addURLParam(url, "page", mPageController.getCurrentPage() + "");
        paramMaps.put("page", mPageController.getCurrentPage() + "");
        url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
        paramMaps.put("pageSize", PAGE_SIZE + "");
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(paramMaps));
        LogUtil.w("ebook_LIST", url);

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Callbacks run on OkHttp's thread, so UI work is posted with runOnUiThread; if
                // the fragment has no activity any more, the result is dropped.
                e.printStackTrace();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadFailed(requestId, page);
                        }
                    });
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();

                if (Utility.isJson(responseText)) {
                    ProductResult result = new Gson().fromJson(responseText, ProductResult.class);
                    if (result.result == ResponseResult.SUCCESS) {

                        // Stored before the data check, so hasNextPage reflects this reply's total
                        // even when the list is later treated as a failure.
                        mPageController.setTotalPages(result.totalPage);

                        if (result.data != null) {
                            // Mapped here on the background thread; only the finished list is
                            // handed to the UI runnable.
                            final List<EBook> beanList = DataMapper.eBooks(result.data);

                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (requestId != mRequestId) {
                                            return;
                                        }
                                        mSrl.setRefreshing(false);
                                        // Page 1 replaces the adapter data, so a refresh discards
                                        // the old list; later pages are appended.
                                        if (mPageController.getCurrentPage() > 1) {
                                            mAdapter.addData(beanList);
                                        } else {
                                            mAdapter.setNewData(beanList);
                                        }

                                        mAdapter.loadMoreComplete();
                                        // Load-more is turned back on only while more pages
                                        // remain, which also re-enables it after refresh()
                                        // switched it off.
                                        if (mPageController.hasNextPage()) {
                                            mAdapter.setEnableLoadMore(true);
                                        } else {
                                            // show loadMoreEnd view
                                            mAdapter.loadMoreEnd(false);
                                        }
                                    }
                                });
                            }
                            // Skips the shared failure path below, which every other outcome
                            // reaches.
                            return;
                        }

                    }
                }
                // Reached for a non-JSON body, a result other than SUCCESS, or a success with null
                // data.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadFailed(requestId, page);
                        }
                    });
                }
            }
        });
    }

    /**
     * Ignores stale requests by id. A failed first page only stops the spinner and keeps the
     * current list. For a later page, for example page 3, paging goes back to 2 and the adapter
     * shows its retry state, so the next load-more asks for page 3 again.
     */
    private void loadFailed(int requestId, int page) {
        if (requestId != mRequestId) {
            return;
        }
        mSrl.setRefreshing(false);
        if (page > 1) {
            //go back to the previous page so the retry requests the same page
            mPageController.previousPage();
            mAdapter.loadMoreFail();
        }
    }
}
