/*
 * Lists reward records of request type 1 for the signed-in user, one page at a time, with
 * pull-to-refresh and load-more on scroll. initView wires the views, adapter and refresh listener,
 * reads user_id from default shared preferences (0 if absent) and starts the first load. Both
 * refresh and the adapter's load-more callback move mPageController and then call searchForMore,
 * which builds a signed query and sends it. The response callback writes the total page count back
 * into mPageController and posts list updates to the main thread. The current page in
 * mPageController decides both which page is requested and whether results replace or extend the
 * list.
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
import com.caldalix.salesandmarket.data.adapter.RewardRecordAdapter2;
import com.caldalix.salesandmarket.data.bean.RewardRecord;
import com.caldalix.salesandmarket.data.net.response.MyDonateResult;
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

public class RewardRecordIRewardFragment extends BaseFragment {

    /**
     * Number of records asked for per request; it is sent as pageSize and is included in the
     * signed parameters.
     */
    private static final int PAGE_SIZE = 10;

    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private View mNoDataView;
    private RewardRecordAdapter2 mAdapter;
    private PageController mPageController = new PageController();

    private int mUserId;

    @Override
    protected void initView() {
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();

        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);

        // setRefreshing(true) only shows the spinner and does not fire the refresh listener, so
        // refresh() is called directly for the first load.
        mSrl.setRefreshing(true);
        refresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycler;
    }

    @Override
    protected void getDataFromServer() {

    }

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.recycler);
        // Inflated against the RecyclerView's parent for its layout params but not attached; the
        // adapter shows it as its empty view when the list has no records.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new RewardRecordAdapter2();
        // A scroll-triggered load advances the page before searching. The failure paths step it
        // back with previousPage, so a retry asks for the same page again.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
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

    /**
     * Resets to the first page and turns load-more off so that no scroll-triggered request runs
     * during the refresh. The success handler turns it back on only when more pages remain.
     */
    private void refresh() {
        mPageController.firstPage();
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        // params repeats every query parameter in the same insertion order, which LinkedHashMap
        // keeps. The value Md5Data computes from it is appended last as sign, so sign covers
        // userId, type, page and pageSize but not itself. Example: page 2 yields userId, type=1,
        // page=2, pageSize=10, then sign.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String address = StringUtil.addURLParam("http://203.0.113.10:80/api/account/rewardlog", "userId", mUserId + "");
        params.put("userId", mUserId + "");
        address = StringUtil.addURLParam(address, "type", "1");
        params.put("type", "1");
        address = StringUtil.addURLParam(address, "page", mPageController.getCurrentPage() + "");
        params.put("page", mPageController.getCurrentPage() + "");
        address = StringUtil.addURLParam(address, "pageSize", PAGE_SIZE + "");
        params.put("pageSize", PAGE_SIZE + "");
        address = StringUtil.addURLParam(address, "sign", EncryptUtil.Md5Data(params));
        LogUtil.w("I reward", address);
        HttpUtil.sendOkHttpRequest(address, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // Posts to the UI thread because views may only be touched there. A null activity
                // means the fragment is detached, and the update is dropped.
                final FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSrl.setRefreshing(false);
                            mPageController.previousPage();
                            mAdapter.loadMoreFail();
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                // A non-JSON body and a result other than SUCCESS both end in onLoadFailed, the
                // same rollback as a network failure.
                if (Utility.isJson(responseText)) {
                    final MyDonateResult result = new Gson().fromJson(responseText, MyDonateResult.class);
                    if (result.result == ResponseResult.SUCCESS) {
                        // Set before posting, so hasNextPage inside the posted runnable sees this
                        // response's total.
                        mPageController.setTotalPages(result.totalPage);
                        final List<RewardRecord> beanList = DataMapper.donates(result.data);
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSrl.setRefreshing(false);
                                    // Page 1 replaces the list, so a refresh discards older rows;
                                    // later pages append. Example: after a refresh and two
                                    // load-mores, page 3's records are added after the rows from
                                    // pages 1 and 2.
                                    if (mPageController.getCurrentPage() > 1) {
                                        mAdapter.addData(beanList);
                                    } else {
                                        mAdapter.setNewData(beanList);
                                    }
                                    mAdapter.loadMoreComplete();
                                    // hasNextPage is judged from the total stored above. When no
                                    // pages remain, loadMoreEnd stops further load-more requests.
                                    if (mPageController.hasNextPage()) {
                                        mAdapter.setEnableLoadMore(true);
                                    } else {
                                        mAdapter.loadMoreEnd(false);
                                    }
                                }
                            });
                        }
                    } else {
                        onLoadFailed();
                    }
                } else {
                    onLoadFailed();
                }
            }
        });
    }

    /**
     * Same UI rollback as onFailure: it stops the spinner, steps the page back and marks the
     * load-more as failed.
     */
    private void onLoadFailed() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSrl.setRefreshing(false);
                    mPageController.previousPage();
                    mAdapter.loadMoreFail();
                }
            });
        }
    }

}
