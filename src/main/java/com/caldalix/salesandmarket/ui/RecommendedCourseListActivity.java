/*
 * Lists recommended courses by filling in the hooks of RefreshPagingBaseActivity: a page size of
 * 30, the title, a vertical linear layout, CourseAdapter2, and item clicks that open the course
 * detail screen. searchForMore asks for the current page. Only a successful HomeCourseResult is
 * used: its total page count is stored first, then its models are mapped to Course objects and
 * passed to displayData.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.CourseAdapter2;
import com.caldalix.salesandmarket.data.bean.Course;
import com.caldalix.salesandmarket.data.net.model.HomeCourseModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.HomeCourseResult;
import com.caldalix.salesandmarket.ui.common.activity.RefreshPagingBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

/**
 * 推荐课程界面
 */
public class RecommendedCourseListActivity extends RefreshPagingBaseActivity {

    private static final String TAG = "RCourseList";

    @Override
    protected void initData() {
        // Thirty items per request; searchForMore sends this as the page size.
        mPageSize = 30;
    }

    @Override
    protected void handleViews() {
        mTvToolbarTitle.setText("推荐");
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new CourseAdapter2();
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter item is cast to Course, and its id is passed to the detail screen as
                // product_id.
                Course course = (Course) adapter.getItem(position);
                Intent intent = new Intent(RecommendedCourseListActivity.this,
                        CourseDetailActivity.class);
                intent.putExtra("product_id", course.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void searchForMore() {
        // The page and size are sent as strings; the third argument is always "1".
        ApiUtil.getRecommendedCourseList("" + mPageController.getCurrentPage(), "" + mPageSize, "1",
                new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        // The instanceof check guards the cast below; any other result is ignored,
                        // so nothing is displayed for it.
                        if (result.result == ResponseResult.SUCCESS && result instanceof HomeCourseResult) {
                            HomeCourseResult courseResult = (HomeCourseResult) result;
                            // The page count is stored before displayData runs, so the paging
                            // state already reflects this response.
                            mPageController.setTotalPages(courseResult.totalPage);
                            List<HomeCourseModel> homeCourseModels = courseResult.data;
                            if (homeCourseModels != null) {
                                // If the model list or the mapped list is null, the display step
                                // is skipped.
                                List<Course> list = DataMapper.homeCourses(homeCourseModels);
                                if (list != null) {
                                    displayData(list);
                                }
                            }
                        }
                    }
                });
    }
}
