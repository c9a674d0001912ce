/*
 * Shared base for the order list tabs. It builds a swipe-to-refresh RecyclerView with an
 * OrderAdapter2, loads orders from the server page by page and handles the give-to-friend button
 * on order products. Subclasses choose the query status and supply order click handling, dialog
 * setup and broadcast registration through abstract hooks, which initView and getDataFromServer
 * call in a fixed order. Paging state lives in mPageController: refresh resets it and replaces the
 * list, load-more advances it and appends, and a failed later page steps it back. Each network
 * callback moves to the UI thread through the activity and is dropped when the fragment is
 * detached.
 */
package com.caldalix.salesandmarket.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.OrderAdapter2;
import com.caldalix.salesandmarket.data.adapter.OrderProductAdapter;
import com.caldalix.salesandmarket.data.bean.Order;
import com.caldalix.salesandmarket.data.bean.OrderProduct;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.OrderResult;
import com.caldalix.salesandmarket.data.net.response.ShareUserCountResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;

import java.util.List;

public abstract class MyOrderBaseFragment extends BaseFragment {

    /**
     * Sent as the page size of each request. Whether more pages exist comes from the server's
     * totalPage, not from how many rows arrived.
     */
    protected static final int PAGE_SIZE = 10;

    protected int mQueryStatus = -1;

    protected String mStatusText = "all";

    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSrl;

    protected View mNoDataView;

    protected OrderAdapter2 mAdapter;

    /**
     * The last order whose action button was clicked. Subclass click listeners set it and their
     * confirm dialogs read it.
     */
    protected Order mOrder;

    protected PageController mPageController = new PageController();

    /**
     * Loading dialog shown while the give-to-friend share count is being fetched.
     */
    private TDialog mTDialog;

    /**
     * Stays 0 until getDataFromServer reads it from preferences.
     */
    protected int mUserId;

    @Override
    protected void initView() {
        // setQueryStatus runs before anything can issue a request. init builds the subclass
        // dialogs before setAdapters installs the click listener that shows them. setListeners
        // comes last because it needs mSrl.
        setQueryStatus();
        findViews();
        init();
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
        // Relies on initView having run, since it uses mSrl here and refresh uses mAdapter.
        regiterMyBroadcast();

        // Falls back to 0 when no user_id is stored. Requests send it as a string.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);

        // setRefreshing shows the spinner without firing the refresh listener, so refresh is
        // called directly. searchForMore hides the spinner when the reply arrives.
        mSrl.setRefreshing(true);
        refresh();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegiterMyBroadcast();
    }

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);

        mRecyclerView = mView.findViewById(R.id.recycler);
        // The view is inflated against the list's parent for layout params but not attached. The
        // adapter shows it as the empty view.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data,
                (ViewGroup) mRecyclerView.getParent(), false);

        mTDialog = Utility.createTDialog(getChildFragmentManager(), true);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new OrderAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before fetching. If that fetch fails, searchForMore steps
                // back so the next load-more retries the same page.
                mPageController.nextPage();
                searchForMore();
            }
        });
        mAdapter.setEmptyView(mNoDataView);

        setOnOrderClickListener();
        mAdapter.setOnGiveToFriendClickListener(new OrderProductAdapter.OnGiveToFriendClickListener() {
            @Override
            public void onGiveToFriendClick(final OrderProduct product) {
                // The loading dialog stays up until the reply reaches the UI thread.
                mTDialog.show();
                ApiUtil.shareUserCount(String.valueOf(mUserId), String.valueOf(product.getProductId()), new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult baseResult) {
                        // The result is cast to ShareUserCountResult on the callback thread. The
                        // null and result checks happen later, on the UI thread.
                        final ShareUserCountResult res = (ShareUserCountResult) baseResult;
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTDialog.dismiss();
                                        if (res == null || res.result != ResponseResult.SUCCESS) {
                                            Toast.makeText(mContext, "获取失败", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // The message is built from maxUserCount, days,
                                        // hasZengcount and surplusUser. The positive button opens
                                        // the poster screen for the product.
                                        new AlertDialog.Builder(mContext)
                                                .setMessage(
                                                "您可把该点播课程最多赠送给" + res.maxUserCount + "个好友,这" + res.maxUserCount + "个好友在" + res.days +
                                                "天內可以免费收听\n\n您已赠送" + res.hasZengcount + "个好友,还可以赠送" + res.surplusUser + "个")
                                                .setPositiveButton("生成海报", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(mContext, CoursePosterActivity.class);
                                                        intent.putExtra("CLASS_ID", product.getProductId());
                                                        // IS_SHARE false is passed to the poster screen
                                                        // together with the product id as CLASS_ID.
                                                        intent.putExtra("IS_SHARE", false);
                                                        startActivity(intent);
                                                    }
                                                })
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    // No action is needed here because AlertDialog
                                                    // closes itself when a button is pressed.
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).show();
                                    }
                                });
                            }
                    }
                });
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    abstract void setOnOrderClickListener();

    abstract void regiterMyBroadcast();

    abstract void unRegiterMyBroadcast();

    abstract void init();

    private void setListeners() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    abstract void setQueryStatus();

    protected void refresh() {
        mPageController.firstPage();
        // Load-more is turned off so scrolling cannot request a later page while page one reloads.
        // searchForMore turns it back on only when the controller reports another page.
        mAdapter.setEnableLoadMore(false);

        searchForMore();
    }

    private void searchForMore() {
        ApiUtil.getOrderList(String.valueOf(mUserId), String.valueOf(mQueryStatus),
                String.valueOf(mPageController.getCurrentPage()), String.valueOf(PAGE_SIZE),
                new OnGsonObjListener() {
                    @Override
                    public void onGson(final BaseResult baseResult) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The spinner stops on every reply, including failures.
                                    mSrl.setRefreshing(false);
                                    OrderResult res = (OrderResult) baseResult;
                                    // If the first page fails, only the spinner stops. The old
                                    // list stays and no message is shown.
                                    if (res != null && res.result == ResponseResult.SUCCESS) {
                                        // totalPage is stored before hasNextPage is asked below,
                                        // so that check uses the latest total.
                                        mPageController.setTotalPages(res.totalPage);
                                        // When data is null, the list and the load-more state are
                                        // left unchanged.
                                        if (res.data != null) {
                                            List<Order> orderBeans = DataMapper.orders(res.data);
                                            // Pages after the first are appended. The first page
                                            // replaces everything, so after loading three pages
                                            // (30 rows), a pull-to-refresh leaves only the new
                                            // first page's 10 rows.
                                            if (mPageController.getCurrentPage() > 1) {
                                                mAdapter.addData(orderBeans);
                                            } else {
                                                mAdapter.setNewData(orderBeans);
                                            }

                                            // The pending load-more is closed first. Then either
                                            // more loading is enabled or the adapter is told the
                                            // end has been reached.
                                            mAdapter.loadMoreComplete();
                                            if (mPageController.hasNextPage()) {
                                                mAdapter.setEnableLoadMore(true);
                                            } else {
                                                mAdapter.loadMoreEnd(false);
                                            }
                                        }
                                    } else if (mPageController.getCurrentPage() > 1) {
                                        // Step back one page so a retry requests the same page.
                                        mPageController.previousPage();
                                        mAdapter.loadMoreFail();
                                    }
                                }
                            });
                        }
                    }
                });
    }

}
