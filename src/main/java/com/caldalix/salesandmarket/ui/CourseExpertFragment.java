/*
 * Shows a paged, pull-to-refresh list of on-demand courses requested with type 1 and classtype 0,
 * signs each query, and opens a detail screen when an item is tapped. initView reads the stored
 * user id, registers a sort-change receiver and wires up the views. getDataFromServer starts the
 * first load and then listens for subscription broadcasts. Every load goes through either refresh,
 * which resets paging, or the load-more listener, which advances it; both end in searchForMore,
 * whose OkHttp callback posts adapter updates to the UI thread. mPageController holds the shared
 * paging state, and a response is applied only if its page still matches the controller's current
 * page.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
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
import com.caldalix.salesandmarket.data.adapter.DemandCourseHomeAdapter2;
import com.caldalix.salesandmarket.data.bean.DemandCourseHome;
import com.caldalix.salesandmarket.data.net.model.CourseModel;
import com.caldalix.salesandmarket.data.net.response.CourseResult;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.EncryptUtil;
import com.caldalix.salesandmarket.util.HttpUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.PageController;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.constant.SortType;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CourseExpertFragment extends BaseFragment {
    /**
     * Sent as pageSize on each request; whether more pages exist is decided from the server's
     * totalPage, not from this constant.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Shared paging state: refresh and load-more move it, each request reads its page from it, and
     * the response handler compares against it to drop outdated results.
     */
    private PageController mPageController = new PageController();

    private View mNoDataView;
    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;

    private DemandCourseHomeAdapter2 mAdapter;

    private BroadcastReceiver mReceiverOnSubscribed;
    private BroadcastReceiver mReceiverSort;

    /**
     * Set once the first load starts; before that, a sort broadcast only stores the new order, and
     * the first load then uses it.
     */
    private boolean mHasGetData;

    private int mUserId;
    /**
     * Sort settings sent with every request; each SORT_COURSE broadcast replaces them, using
     * SortType.TIME and 1 when an extra is missing.
     */
    private int mSortType = SortType.TIME;
    private int mIsEsc = 1;

    @Override
    protected void initView() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Falls back to 0 when no user id is stored; the value is sent as userId and is also
        // handed to the adapter.
        mUserId = pref.getInt("user_id", 0);

        mReceiverSort = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mSortType = intent.getIntExtra("SORT_TYPE", SortType.TIME);
                mIsEsc = intent.getIntExtra("ASC_DESC", 1);
                // Before getDataFromServer runs, no load has started, so the new sort is only
                // kept. Afterwards the spinner is switched on here because refresh does not show
                // it itself.
                if (mHasGetData) {
                    mSrl.setRefreshing(true);
                    refresh();
                }
            }
        };
        // Registered with the local broadcast manager, so only in-app broadcasts arrive; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiverSort,
                new IntentFilter("com.caldalix.salesandmarket.SORT_COURSE"));

        // Order matters: the layout manager, adapter and listeners all act on the views that
        // findViews looks up.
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
        // Flagged first so that any sort broadcast arriving from now on triggers its own reload.
        mHasGetData = true;
        mSrl.setRefreshing(true);
        refresh();

        // A subscription change reloads from the first page; unlike the sort receiver, it does not
        // turn the spinner on.
        mReceiverOnSubscribed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiverOnSubscribed,
                new IntentFilter("com.caldalix.salesandmarket.ON_SUBSCRIBED"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiverOnSubscribed);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiverSort);
        super.onDestroy();
    }

    private void findViews() {
        mSrl = mView.findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = mView.findViewById(R.id.recycler);

        // Inflated against the RecyclerView's parent so it gets that parent's layout params
        // without being attached. It becomes the adapter's empty view when the first page comes
        // back with no items.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data,
                (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new DemandCourseHomeAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advances before the request so searchForMore reads the new page; onLoadFailed
                // calls previousPage to pair with this advance when the page cannot be loaded.
                mPageController.nextPage();
                searchForMore();
            }
        });
        mAdapter.setUserId(mUserId);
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
                // The adapter holds the DemandCourseHome beans built by DataMapper in
                // searchForMore, which is why this cast matches.
                DemandCourseHome homeItem = (DemandCourseHome) adapter.getItem(position);
                // Collection items open CollectionCourseDetailActivity with the displayed fields
                // as extras and TEACHER_ID fixed at 0. All other items pass only the product id
                // and image URL to CourseDetailActivity.
                if (homeItem.isCollection()) {
                    Intent intent = new Intent(mContext, CollectionCourseDetailActivity.class);
                    intent.putExtra("PIC_URL", homeItem.getSrc());
                    intent.putExtra("NAME", homeItem.getName());
                    intent.putExtra("TITLE", homeItem.getTitle());
                    intent.putExtra("STUDENT_NUM", homeItem.getFollowers());
                    intent.putExtra("PRESENT_PRICE", homeItem.getPrice());
                    intent.putExtra("IS_SUBSCRIBED", homeItem.isSubscribed());
                    intent.putExtra("TEACHER_ID", 0);
                    intent.putExtra("product_id", homeItem.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, CourseDetailActivity.class);
                    intent.putExtra("product_id", homeItem.getId());
                    intent.putExtra("COURSE_IMG_URL", homeItem.getSrc());
                    startActivity(intent);
                }
            }
        });
    }

    private void refresh() {
        // Load-more is turned off while the first page reloads, so a scroll cannot request the
        // next page against the old list. The response handler turns it back on only when more
        // pages remain.
        mPageController.firstPage();
        mAdapter.setEnableLoadMore(false);
        searchForMore();
    }

    private void searchForMore() {
        // The map mirrors every query parameter in the order it was appended, which LinkedHashMap
        // preserves, and Md5Data turns it into the sign value. A new parameter must go into both
        // the URL and the map before signing.
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

        String url = "http://203.0.113.10:80/api/product/ondemand";

        url = StringUtil.addURLParam(url, "userId", mUserId + "");
        linkedHashMap.put("userId", mUserId + "");

        url = StringUtil.addURLParam(url, "classtype", "0");
        linkedHashMap.put("classtype", "0");

        url = StringUtil.addURLParam(url, "type", "1");
        linkedHashMap.put("type", "1");

        url = StringUtil.addURLParam(url, "page", mPageController.getCurrentPage() + "");
        linkedHashMap.put("page", mPageController.getCurrentPage() + "");

        url = StringUtil.addURLParam(url, "pageSize", PAGE_SIZE + "");
        linkedHashMap.put("pageSize", PAGE_SIZE + "");

        url = StringUtil.addURLParam(url, "sortType", mSortType + "");
        linkedHashMap.put("sortType", mSortType + "");

        url = StringUtil.addURLParam(url, "isEsc", mIsEsc + "");
        linkedHashMap.put("isEsc", mIsEsc + "");


        // The sign value itself is appended after hashing and is not put into the map.
        url = StringUtil.addURLParam(url, "sign", EncryptUtil.Md5Data(linkedHashMap));

        LogUtil.w("COURSE_LIST", url);
        // Captured because the controller can move before the response returns. For example, if a
        // page-3 load-more is still in flight when the user pulls to refresh, its response is
        // ignored, since the check below finds a different current page.
        final int requestPage = mPageController.getCurrentPage();

        HttpUtil.sendOkHttpRequest(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                onLoadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background thread, so parsing happens here and every view
                // change is posted to the UI thread below.
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    CourseResult courseResult = new Gson().fromJson(responseText, CourseResult.class);
                    // A non-JSON body or a non-success result code is handled the same way as a
                    // network failure.
                    if (courseResult.result == ResponseResult.SUCCESS) {

                        // hasNextPage in the UI step uses this total to decide whether load-more
                        // stays on.
                        mPageController.setTotalPages(courseResult.totalPage);

                        final List<CourseModel> dataList = courseResult.data;
                        if (dataList != null) {
                            final List<DemandCourseHome> beanList = DataMapper.courses(dataList, DemandCourseHome.LAYOUT_NORMAL);
                            FragmentActivity activity = getActivity();
                            // getActivity returns null once the fragment is detached; the result
                            // is then dropped.
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (requestPage != mPageController.getCurrentPage()) return;
                                        mSrl.setRefreshing(false);

                                        // Later pages are appended, while the first page replaces
                                        // the whole list, so a refresh discards any pages loaded
                                        // earlier.
                                        if (mPageController.getCurrentPage() > 1) {
                                            mAdapter.addData(beanList);
                                        } else {
                                            mAdapter.setNewData(beanList);
                                            if (beanList.size() == 0) mAdapter.setEmptyView(mNoDataView);
                                        }

                                        // Closes the loading footer, then either re-enables
                                        // load-more or marks the list as ended, depending on
                                        // hasNextPage.
                                        mAdapter.loadMoreComplete();
                                        if (mPageController.hasNextPage()) {
                                            mAdapter.setEnableLoadMore(true);
                                        } else {
                                            mAdapter.loadMoreEnd(false);
                                        }
                                    }
                                });
                            }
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
     * Called from OkHttp callbacks, so the work is posted to the UI thread. There it stops the
     * spinner, calls previousPage to pair with the nextPage made for the failed request, and marks
     * load-more as failed on the adapter.
     */
    private void onLoadFailed() {
        FragmentActivity activity = getActivity();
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
