/*
 * Shows on-demand courses matching the search keywords in a vertical list, ten per page.
 * searchForMore asks ApiUtil for the page held by mPageController with course type "0" and
 * mKeywords, maps the reply to rows, and applies it on the UI thread. Page 1 replaces the list and
 * puts a result-count header first, while later pages append. Every failure path goes through
 * showLoadFailed. Tapping a course row opens one of two detail screens, chosen by isCollection.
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

public class SearchDemandCourseFragment extends SearchBaseFragment {

    private int mUserId;

    @Override
    protected void initData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // If no user id is stored, the default is 0, and it is sent as the string "0".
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
        mAdapter = new DemandCourseHomeAdapter2();
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                DemandCourseHome bean = (DemandCourseHome) adapter.getItem(position);
                // item type 1 is a course row
                if (bean.getItemType() == DemandCourseHome.LAYOUT_NORMAL) {
                    // Collection courses pass their display fields as extras, with the teacher id
                    // fixed at 0. Other courses pass only the id and image URL.
                    if (bean.isCollection()) {
                        Intent intent = new Intent(mContext, CollectionCourseDetailActivity.class);
                        intent.putExtra("PIC_URL", bean.getSrc());
                        intent.putExtra("NAME", bean.getName());
                        intent.putExtra("TITLE", bean.getTitle());
                        intent.putExtra("STUDENT_NUM", bean.getFollowers());
                        intent.putExtra("PRESENT_PRICE", bean.getPrice());
                        intent.putExtra("IS_SUBSCRIBED", bean.isSubscribed());
                        intent.putExtra("TEACHER_ID", 0);
                        intent.putExtra("product_id", bean.getId());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, CourseDetailActivity.class);
                        intent.putExtra("product_id", bean.getId());
                        intent.putExtra("COURSE_IMG_URL", bean.getSrc());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void searchForMore() {
        // The arguments are user id, course type "0" (the live tab passes "1"), an empty string,
        // the current page, the page size and the keywords. All are sent as strings.
        ApiUtil.getCourseList("" + mUserId,
                "0",
                "",
                mPageController.getCurrentPage() + "",
                mPageSize + "",
                mKeywords,
                new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        // A SUCCESS result that is a CourseResult with non-null data returns early
                        // after posting the UI update. Every other case falls through to
                        // showLoadFailed below.
                        if (result.result == ResponseResult.SUCCESS) {
                            if (result instanceof CourseResult) {
                                final CourseResult courseResult = (CourseResult) result;
                                List<CourseModel> datas = courseResult.data;
                                if (datas != null) {
                                    // Mapping happens on the callback's thread. Only the list
                                    // changes are posted to the UI thread.
                                    final List<DemandCourseHome> beanList = DataMapper.courses(datas, DemandCourseHome.LAYOUT_NORMAL);
                                    // If the fragment has detached, no update is posted, yet the
                                    // method still returns without counting it as a failure.
                                    FragmentActivity activity = getActivity();
                                    if (activity != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mSrl.setRefreshing(false);
                                                // Pages after the first are appended to the existing
                                                // rows. Page 1 is a fresh search or refresh, so it
                                                // replaces everything; for example, totalCount 23
                                                // yields a header row plus the first ten courses.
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
                                                // loadMoreComplete ends the current load. If more
                                                // pages remain, load-more stays enabled. Otherwise
                                                // loadMoreEnd(false) shows the end-of-list footer
                                                // instead of hiding it.
                                                mAdapter.loadMoreComplete();
                                                if (mPageController.hasNextPage()) {
                                                    mAdapter.setEnableLoadMore(true);
                                                } else {
                                                    mAdapter.loadMoreEnd(false);
                                                }
                                            }
                                        });
                                    }
                                    return;
                                }
                            }
                        }
                        showLoadFailed();
                    }
                });
    }

    /**
     * Stops the refresh spinner, calls previousPage on mPageController so a retry asks for the
     * same page again, and marks load-more as failed so the adapter offers a retry. All of this
     * runs on the UI thread, and only while the fragment is attached.
     */
    private void showLoadFailed() {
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
