/*
 * Shows a paged, pull-to-refresh list of the user's coupons filtered by a status that each
 * subclass supplies through setQueryStatus. initView builds the views, adapter and listeners, and
 * getDataFromServer then reads the user id, shows the spinner and calls refresh. Both refresh and
 * the adapter's load-more trigger move the shared PageController and then call searchForMore,
 * which requests one page of PAGE_SIZE items. Its callback replaces the list for page one, appends
 * for later pages, and either re-enables load-more or ends it. On failure, stopLoading clears the
 * spinner and steps the page counter back.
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
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.CouponAdapter2;
import com.caldalix.salesandmarket.data.bean.Coupon;
import com.caldalix.salesandmarket.data.net.model.CouponModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.CouponResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public abstract class MyCouponsBaseFragment extends BaseFragment {

    /**
     * Items asked for per request; sent as a string together with the page number.
     */
    protected static final int PAGE_SIZE = 10;

    /**
     * Shared page state: refresh and load-more move it before a request, the callback reads it to
     * choose replace or append, and stopLoading moves it back.
     */
    protected PageController mPageController = new PageController();

    protected RecyclerView mRecyclerView;
    protected CouponAdapter2 mAdapter;
    protected SwipeRefreshLayout mSrl;
    protected View mNoDataView;
    /**
     * Status code sent to the server and passed to DataMapper; only setQueryStatus assigns it.
     */
    protected int mQueryStatus;
    protected int mUserId;

    @Override
    protected void initView() {
        // Runs first so mQueryStatus holds the subclass's status before any request can be made.
        setQueryStatus();
        findViews();
        setLayoutManagers();
        setAdapters();
        setListeners();
    }

    abstract void setQueryStatus();

    @Override
    public int getLayoutId() {
        return R.layout.refresh_recycler;
    }

    @Override
    protected void getDataFromServer() {
        // Falls back to 0 when no "user_id" has been stored; the id is read here rather than in
        // initView, so it is current for every later refresh.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);
        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.recycler);
        // Inflated against the recycler's parent for layout params but not attached, because the
        // adapter shows it as its empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data, (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new CouponAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request, so a failed load-more relies on
                // stopLoading to step it back and make the next attempt ask for the same page.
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

    protected void refresh() {
        mPageController.firstPage();
        // Load-more stays off while page one loads, and the success callback turns it back on only
        // when another page exists.
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void stopLoading() {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity, so no UI work is posted.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSrl.setRefreshing(false);
                mPageController.previousPage();
                mAdapter.loadMoreFail();
            }
        });
    }

    private void searchForMore() {
        // Ids and counts go out as strings; UI changes in the callback are posted with
        // runOnUiThread rather than done directly.
        ApiUtil.getMyCouponList(mUserId + "", mQueryStatus, mPageController.getCurrentPage() + "", PAGE_SIZE + "", new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                // A non-1 result, a different result type or null data only stops the spinner
                // and load-more before returning.
                if (result.result != ResponseResult.SUCCESS) {
                    stopLoading();
                    return;
                }

                if (!(result instanceof CouponResult)) {
                    stopLoading();
                    return;
                }

                CouponResult couponResult = (CouponResult) result;
                int totalPage = couponResult.totalPage;
                // Total pages are stored before the null-data check, so hasNextPage uses the
                // server's count.
                mPageController.setTotalPages(totalPage);

                List<CouponModel> data = couponResult.data;
                if (data == null) {
                    stopLoading();
                    return;
                }

                // Models are mapped to beans before switching to the UI thread, using the same
                // status that was queried.
                final List<Coupon> beanList = DataMapper.myCoupons(data, mQueryStatus);
                FragmentActivity activity = getActivity();
                if (activity == null) return;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSrl.setRefreshing(false);
                        // Page 1 replaces the list, so a refresh discards old rows; after two
                        // load-mores the page is 3 and the rows are appended.
                        if (mPageController.getCurrentPage() > 1) {
                            mAdapter.addData(beanList);
                        } else {
                            mAdapter.setNewData(beanList);
                        }
                        mAdapter.loadMoreComplete();
                        if (mPageController.hasNextPage()) {
                            mAdapter.setEnableLoadMore(true);
                        } else {
                            // With false the adapter keeps its end-of-list footer visible instead
                            // of hiding it.
                            mAdapter.loadMoreEnd(false);
                        }
                    }
                });
            }
        });
    }
}
