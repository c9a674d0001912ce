/*
 * Lists the accounts that follow the user in a vertical list, with pull-to-refresh and load-more.
 * initView only wires the views, adapter and listeners; getDataFromServer reads the user id and
 * sends the first request, so it relies on initView having run first. Each request captures the
 * page it asked for, and its result is applied on the main thread only if PageController still
 * points at that page, so replies overtaken by a refresh are dropped. When a later page fails,
 * mLoadMoreFailed is set so the next load-more retries that page.
 */
package com.caldalix.salesandmarket.ui;

import android.content.SharedPreferences;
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
import com.caldalix.salesandmarket.data.adapter.FollowAdapter2;
import com.caldalix.salesandmarket.data.bean.Follow;
import com.caldalix.salesandmarket.data.net.response.FollowResult;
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

public class MyFollowFollowMeFragment extends BaseFragment {

    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private View mNoDataView;

    private PageController mPageController = new PageController();
    private static final int PAGE_SIZE = 10;
    private FollowAdapter2 mAdapter;
    private int mUserId;
    /**
     * True after a later page has failed; the next load-more then asks for that page again instead
     * of advancing.
     */
    private boolean mLoadMoreFailed;

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycler;
    }

    @Override
    protected void initView() {
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    @Override
    protected void getDataFromServer() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to 0 when no id has been stored, and that 0 is then sent as userId.
        mUserId = sp.getInt("user_id", 0);

        // Turned on here because refresh does not turn it on itself.
        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.recycler);
        mNoDataView = getLayoutInflater().inflate(
                R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new FollowAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: page 2 fails and sets the flag; the retry skips nextPage, clears the
                // flag and requests page 2 again, while a normal load-more moves from page 2 to
                // page 3.
                if (!mLoadMoreFailed) {
                    mPageController.nextPage();
                }
                mLoadMoreFailed = false;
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
        // Load-more stays disabled until a reply re-enables it, so no next-page request can start
        // during a refresh.
        mPageController.firstPage();
        mLoadMoreFailed = false;
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        // Each key and value goes both into the URL and into this insertion-ordered map, which
        // EncryptUtil.Md5Data turns into the sign parameter appended last.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();

        String address = "http://203.0.113.1:80/api/account/getFollowList";
        address = StringUtil.addURLParam(address, "userId", mUserId + "");
        paramMap.put("userId", mUserId + "");
        address = StringUtil.addURLParam(address, "type", "2");
        paramMap.put("type", "2");
        address = StringUtil.addURLParam(address, "page", mPageController.getCurrentPage() + "");
        paramMap.put("page", mPageController.getCurrentPage() + "");
        address = StringUtil.addURLParam(address, "pageSize", "" + PAGE_SIZE);
        paramMap.put("pageSize", "" + PAGE_SIZE);
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(paramMap));

        LogUtil.w("I reward", address);

        // Captured so that each callback can tell whether its reply still belongs to the current
        // page.
        final int requestPage = mPageController.getCurrentPage();

        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                onLoadFailed(requestPage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();

                if (Utility.isJson(responseText)) {
                    Gson gson = new Gson();
                    final FollowResult followResult = gson.fromJson(responseText, FollowResult.class);

                    // Bodies that are not JSON and results other than SUCCESS both fall through to
                    // onLoadFailed below.
                    if (followResult.result == ResponseResult.SUCCESS) {
                        final List<Follow> beanList = DataMapper.follows(followResult.data, Follow.LAYOUT_FOLLOW_ME);

                        FragmentActivity activity = getActivity();

                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Example: page 3 is loading when the user pulls to refresh,
                                    // which resets to page 1; the page 3 reply then sees 3 != 1
                                    // and is discarded, so the refreshed list stays as it is.
                                    if (requestPage != mPageController.getCurrentPage()) {
                                        return;
                                    }

                                    // Set on the main thread after the stale check, so a discarded
                                    // reply cannot change the page count.
                                    mPageController.setTotalPages(followResult.totalPage);

                                    mSrl.setRefreshing(false);

                                    // Page 1 replaces the whole list; later pages are appended.
                                    if (mPageController.getCurrentPage() > 1) {
                                        mAdapter.addData(beanList);
                                    } else {
                                        mAdapter.setNewData(beanList);
                                    }

                                    mAdapter.loadMoreComplete();

                                    // With totalPage 3, pages 1 and 2 re-enable load-more and page
                                    // 3 ends it.
                                    if (mPageController.hasNextPage()) {
                                        mAdapter.setEnableLoadMore(true);
                                    } else {
                                        mAdapter.loadMoreEnd(false);
                                    }
                                }
                            });
                        }
                        // Skips the failure handling below; when no activity is attached, nothing
                        // is updated.
                        return;
                    }
                }

                onLoadFailed(requestPage);
            }
        });
    }

    /**
     * Handles network failures, non-JSON bodies and non-SUCCESS results alike. A reply for a page
     * that is no longer current is ignored, a failed first page only stops the spinner, and a
     * failed later page is flagged so the adapter offers a retry.
     */
    private void onLoadFailed(final int requestPage) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (requestPage != mPageController.getCurrentPage()) {
                        return;
                    }

                    mSrl.setRefreshing(false);

                    if (requestPage > 1) {
                        mLoadMoreFailed = true;
                        mAdapter.loadMoreFail();
                    }
                }
            });
        }
    }
}
