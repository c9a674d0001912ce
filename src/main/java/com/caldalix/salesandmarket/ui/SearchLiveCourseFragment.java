/*
 * Shows live courses matching the search keywords, ten per page, through the same request as the
 * on-demand tab but with course type "1". The reply is checked up front, and any failure goes to
 * onSearchFailed. Page 1 replaces the list with a result-count header followed by the courses,
 * while later pages append. A tap on a course row opens CourseDetailActivity with only the product
 * id.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.DemandCourseHomeAdapter2;
import com.caldalix.salesandmarket.data.bean.DemandCourseHome;
import com.caldalix.salesandmarket.data.net.model.CourseModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.CourseResult;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.PayType;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public class SearchLiveCourseFragment extends SearchBaseFragment {

    private int mUserId;

    @Override
    protected void initData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The stored user id defaults to 0 when absent and is passed as a string in the request.
        mUserId = pref.getInt("user_id", 0);
    }

    @Override
    protected void handleViews() {
        // White background for the shared RecyclerView that the base class provides.
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
    }

    @Override
    protected void setPageSize() {
        mPageSize = 10;
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initAdapter() {
        // This is the same adapter the on-demand tab uses, so both tabs render the header and
        // course rows alike.
        mAdapter = new DemandCourseHomeAdapter2();
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                DemandCourseHome bean = (DemandCourseHome) adapter.getItem(position);
                // only course rows (type 1) open a detail page, not the result-count header
                if (bean.getItemType() == DemandCourseHome.LAYOUT_NORMAL) {
                    Intent intent = new Intent(mContext, CourseDetailActivity.class);
                    intent.putExtra("product_id", bean.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void searchForMore() {
        // The arguments are user id, course type "1", an empty string, page number, page size and
        // the current keywords.
        ApiUtil.getCourseList("" + mUserId,
                "1",
                "",
                mPageController.getCurrentPage() + "",
                mPageSize + "",
                mKeywords,
                new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        // A non-SUCCESS code, a wrong result type or null data all go to
                        // onSearchFailed before any rows are built.
                        if (result.result != ResponseResult.SUCCESS || !(result instanceof CourseResult)
                                || ((CourseResult) result).data == null) {
                            onSearchFailed();
                            return;
                        }
                        if (result.result == ResponseResult.SUCCESS) {
                            if (result instanceof CourseResult) {
                                final CourseResult courseResult = (CourseResult) result;
                                List<CourseModel> datas = courseResult.data;
                                if (datas != null) {
                                    // Rows are built on the callback's thread, and only the
                                    // adapter changes are posted to the UI thread.
                                    final List<DemandCourseHome> beanList = DataMapper.courses(datas, DemandCourseHome.LAYOUT_NORMAL);
                                    FragmentActivity activity = getActivity();
                                    // If the fragment has detached, the reply is dropped, and
                                    // neither the success nor the failure path runs.
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mSrl.setRefreshing(false);
                                                // Page 1 comes from a new search or pull-to-refresh
                                                // and replaces the rows. For example, totalCount 7
                                                // gives a header row and seven course rows. Later
                                                // pages append.
                                                if (mPageController.getCurrentPage() > 1) {
                                                    mAdapter.addData(beanList);
                                                } else {
                                                    // header row (type 2) showing the result count
                                                    beanList.add(0, new DemandCourseHome(
                                                            DemandCourseHome.LAYOUT_TEXT,
                                                            0,
                                                            "",
                                                            "",
                                                            "共" + courseResult.totalCount + "条结果",
                                                            0,
                                                            0D,
                                                            0D,
                                                            "",
                                                            false,
                                                            0,
                                                            false,
                                                            PayType.CASH,
                                                            0
                                                    ));
                                                    mAdapter.setNewData(beanList);
                                                }
                                                // After the load is marked complete, load-more is
                                                // kept on if hasNextPage reports more pages.
                                                // Otherwise the end footer is shown.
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
                            }
                        }
                    }
                });
    }

    /**
     * On failure, the spinner stops, previousPage is called on mPageController so the next attempt
     * reloads the failed page, and load-more switches to its failed state. Nothing happens if the
     * fragment has detached.
     */
    private void onSearchFailed() {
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
