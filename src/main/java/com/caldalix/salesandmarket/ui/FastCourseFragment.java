/*
 * Lists on-demand courses page by page in a pull-to-refresh RecyclerView, and opens a detail
 * screen when an item is tapped. A refresh, a swipe, a sort broadcast or a subscription broadcast
 * goes to refresh(), which resets to page one. Scrolling to the end advances the shared
 * PageController instead. Both paths end in searchForMore(), which sends a signed GET request; its
 * callback either hands the mapped items to the adapter or calls stopLoading(). Each request
 * remembers the page it asked for, and its result is applied only while that page is still the
 * controller's current page, so answers that arrive after a newer request are dropped.
 */
package com.caldalix.salesandmarket.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class FastCourseFragment extends BaseFragment {

    private static final int PAGE_SIZE = 10;

    private PageController mPageController = new PageController();

    private View mNoDataView;

    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecyclerView;
    private DemandCourseHomeAdapter2 mAdapter;
    private BroadcastReceiver mReceiverOnSubscribed;
    /**
     * Set only in getDataFromServer(), so a sort broadcast triggers a reload only after the first
     * load has started.
     */
    private boolean mHasGetData;

    /**
     * Both values are read when each request is built, so a change applies from the next
     * searchForMore() call.
     */
    private int mSortType = SortType.TIME;//排序类型，默认1
    private int mIsEsc = 1;//排序顺序，默认1

    private int mUserId;

    private BroadcastReceiver mReceiverSort;

    public FastCourseFragment() {

    }

    @Override
    protected void initView() {

        // The id defaults to 0 when none is stored, and it is read before setAdapters() passes it
        // to the adapter.
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getInt("user_id", 0);

        // Registered before the views exist; this is harmless because onReceive touches mSrl only
        // after mHasGetData is set, and that happens later than findViews().
        mReceiverSort = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras fall back to the same defaults the fields start with.
                mSortType = intent.getIntExtra("SORT_TYPE", SortType.TIME);
                mIsEsc = intent.getIntExtra("ASC_DESC", 1);
                if (mHasGetData) {
                    mSrl.setRefreshing(true);
                    refresh();
                }
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mReceiverSort, new IntentFilter("com.caldalix.salesandmarket.SORT_COURSE"));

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
        mHasGetData = true;
        // The spinner is switched on here by hand; a programmatic refresh does not fire the swipe
        // listener, and it is later cleared in the UI-thread callback or in stopLoading().
        mSrl.setRefreshing(true);
        refresh();

        //注册订阅广播
        mReceiverOnSubscribed = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mReceiverOnSubscribed, new IntentFilter("com.caldalix.salesandmarket.ON_SUBSCRIBED"));
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered with this LocalBroadcastManager and are removed before
        // the fragment goes away, so a later broadcast cannot reach its views.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiverOnSubscribed);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiverSort);
        super.onDestroy();
    }

    private void findViews() {
        mSrl = ((SwipeRefreshLayout) mView.findViewById(R.id.srl));
        Utility.setRefreshColor(mSrl);
        mRecyclerView = ((RecyclerView) mView.findViewById(R.id.recycler));

        // Inflated against the recycler's parent for layout params but not attached (attachToRoot
        // false); it is shown only through setEmptyView when page one comes back empty.
        mNoDataView = getLayoutInflater().inflate(R.layout.view_no_data,
                (ViewGroup) mRecyclerView.getParent(), false);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));
    }

    private void setAdapters() {
        mAdapter = new DemandCourseHomeAdapter2();
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request so that searchForMore() reads the new
                // number; if the request fails, stopLoading() steps it back.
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
                // Collection items get all their display fields in the Intent, with TEACHER_ID
                // fixed at 0; other items pass only the id and image, so their detail screen has
                // to look up the rest itself.
                DemandCourseHome item = (DemandCourseHome) adapter.getItem(position);
                if (item.isCollection()) {
                    Intent intent = new Intent(mContext, CollectionCourseDetailActivity.class);
                    intent.putExtra("PIC_URL", item.getSrc());
                    intent.putExtra("NAME", item.getName());
                    intent.putExtra("TITLE", item.getTitle());
                    intent.putExtra("STUDENT_NUM", item.getFollowers());
                    intent.putExtra("PRESENT_PRICE", item.getPrice());
                    intent.putExtra("IS_SUBSCRIBED", item.isSubscribed());
                    intent.putExtra("TEACHER_ID", 0);
                    intent.putExtra("product_id", item.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, CourseDetailActivity.class);
                    intent.putExtra("product_id", item.getId());
                    intent.putExtra("COURSE_IMG_URL", item.getSrc());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Going back to page one makes any in-flight load-more response stale. Load-more stays off
     * until a successful page-one response turns it back on, so no scroll can ask for page two
     * during the reload.
     */
    private void refresh() {
        mPageController.firstPage();
        mAdapter.setEnableLoadMore(false);

        searchForMore();
    }

    /**
     * Called from network callback threads, so all UI work is posted to the main thread. If the
     * failed page is no longer current, nothing happens. For example, when a load-more from page 2
     * to 3 fails, the current page is still 3: the spinner stops, the page drops back to 2, and
     * loadMoreFail lets the next scroll request page 3 again. A failure on page 1 only stops the
     * spinner.
     */
    private void stopLoading(final int page) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (page == mPageController.getCurrentPage()) {
                        mSrl.setRefreshing(false);
                        if (page > 1) {
                            mPageController.previousPage();
                            mAdapter.loadMoreFail();
                        }
                    }
                }
            });
        }
    }

    private void searchForMore() {
        // Each parameter goes both into the URL and, in the same order, into this
        // insertion-ordered map. The sign is computed over just these seven pairs and appended
        // last, so it is not part of what it signs.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String realUrl = StringUtil.addURLParam("http://203.0.113.10:80/api/product/ondemand", "type", "8");
        params.put("type", "8");
        realUrl = StringUtil.addURLParam(realUrl, "classtype", "0");
        params.put("classtype", "0");
        realUrl = StringUtil.addURLParam(realUrl, "userId", "" + mUserId);
        params.put("userId", "" + mUserId);
        realUrl = StringUtil.addURLParam(realUrl, "page", mPageController.getCurrentPage() + "");
        params.put("page", mPageController.getCurrentPage() + "");
        realUrl = StringUtil.addURLParam(realUrl, "pageSize", PAGE_SIZE + "");
        params.put("pageSize", PAGE_SIZE + "");
        realUrl = StringUtil.addURLParam(realUrl, "sortType", mSortType + "");
        params.put("sortType", mSortType + "");
        realUrl = StringUtil.addURLParam(realUrl, "isEsc", mIsEsc + "");
        params.put("isEsc", mIsEsc + "");
        realUrl = StringUtil.addURLParam(realUrl, "sign", EncryptUtil.Md5Data(params));
        LogUtil.w("COURSE_LIST", realUrl);
        // Captured now because mPageController can change before the response arrives; the
        // callbacks compare against this value.
        final int page = mPageController.getCurrentPage();

        HttpUtil.sendOkHttpRequest(realUrl, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                stopLoading(page);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs off the main thread. A non-JSON body, a non-success result or a null data
                // list all fall through to stopLoading(page).
                String responseText = response.body().string();
                if (Utility.isJson(responseText)) {
                    final CourseResult result = new Gson().fromJson(responseText, CourseResult.class);
                    if (result.result == ResponseResult.SUCCESS) {
                        // Stored before the staleness check, so hasNextPage() reflects the latest
                        // response.
                        mPageController.setTotalPages(result.totalPage);
                        final List<CourseModel> data = result.data;
                        if (data != null) {
                            final List<DemandCourseHome> beanList =
                                    DataMapper.courses(data, DemandCourseHome.LAYOUT_NORMAL);

                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (page != mPageController.getCurrentPage()) {
                                            return;
                                        }
                                        mSrl.setRefreshing(false);
                                        // Later pages are appended. Page one replaces the list,
                                        // which clears results from an earlier sort or refresh,
                                        // and an empty page one shows the no-data view.
                                        if (page > 1) {
                                            mAdapter.addData(beanList);
                                        } else {
                                            mAdapter.setNewData(beanList);
                                            if (beanList.size() == 0) {
                                                mAdapter.setEmptyView(mNoDataView);
                                            }
                                        }

                                        mAdapter.loadMoreComplete();
                                        // If another page exists, load-more is re-enabled; this is
                                        // what undoes the disable done in refresh(). Otherwise
                                        // loadMoreEnd(false) marks the end of the list.
                                        if (mPageController.hasNextPage()) {
                                            mAdapter.setEnableLoadMore(true);
                                        } else {
                                            mAdapter.loadMoreEnd(false);
                                        }
                                    }
                                });
                            }
                            // The return skips the stopLoading() call below, even when the
                            // fragment has no activity and nothing was shown.
                            return;
                        }
                    }
                }
                stopLoading(page);
            }
        });
    }

}
