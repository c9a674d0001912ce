/*
 * Shows a paged, pull-to-refresh list of courses for the stored user by filling in the hooks of
 * RefreshPagingBaseActivity. initData reads the user id and sets a page size of 10, and
 * initAdapter passes that id on to the adapter, so the id must be read first. searchForMore
 * requests the page that mPageController currently points at, records the server's total page
 * count and hands the mapped beans to displayData. Tapping a row opens one of two detail screens,
 * chosen by whether the item is a collection.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.DemandCourseHomeAdapter2;
import com.caldalix.salesandmarket.data.bean.DemandCourseHome;
import com.caldalix.salesandmarket.data.net.model.CourseModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.CourseResult;
import com.caldalix.salesandmarket.ui.common.activity.RefreshPagingBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public class ListeningPeriodicalListActivity extends RefreshPagingBaseActivity {

    /**
     * User id read from the default SharedPreferences, 0 when none is stored; it goes both to the
     * adapter and into every list request.
     */
    private int mUserId;

    @Override
    protected void initData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = sp.getInt("user_id", 0);
        // Rows asked for per request; it is sent to the server as a string together with the
        // current page number.
        mPageSize = 10;
    }

    @Override
    protected void handleViews() {
        mTvToolbarTitle.setText("听刊");
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new DemandCourseHomeAdapter2();
        ((DemandCourseHomeAdapter2) mAdapter).setUserId(mUserId);
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                DemandCourseHome courseHome = (DemandCourseHome) adapter.getItem(position);
                // Collection items open CollectionCourseDetailActivity with the display fields
                // passed as extras, so that screen can show them; any other item opens
                // CourseDetailActivity with only the id and the image URL.
                if (courseHome.isCollection()) {
                    Intent intent = new Intent(ListeningPeriodicalListActivity.this,
                            CollectionCourseDetailActivity.class);
                    intent.putExtra("PIC_URL", courseHome.getSrc());
                    intent.putExtra("NAME", courseHome.getName());
                    intent.putExtra("TITLE", courseHome.getTitle());
                    intent.putExtra("STUDENT_NUM", courseHome.getFollowers());
                    intent.putExtra("PRESENT_PRICE", courseHome.getPrice());
                    intent.putExtra("IS_SUBSCRIBED", courseHome.isSubscribed());
                    // The teacher id extra is always 0 on this path.
                    intent.putExtra("TEACHER_ID", 0);
                    intent.putExtra("product_id", courseHome.getId());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ListeningPeriodicalListActivity.this, CourseDetailActivity.class);
                    intent.putExtra("product_id", courseHome.getId());
                    intent.putExtra("COURSE_IMG_URL", courseHome.getSrc());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void searchForMore() {
        // Each number is turned into a string by concatenation with an empty string. The page
        // comes from mPageController, so each call fetches whichever page the controller currently
        // tracks.
        ApiUtil.getCourseList(mUserId + "", "", "3", mPageController.getCurrentPage() + "", mPageSize + "", "",
                new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult baseResult) {
                CourseResult result = (CourseResult) baseResult;
                // A null result, like any result other than SUCCESS, leaves the displayed list
                // untouched.
                if (result == null) return;

                if (result.result == ResponseResult.SUCCESS) {
                    // The server's page total is stored before the data is shown, so the
                    // controller has it for the page just loaded.
                    mPageController.setTotalPages(result.totalPage);
                    List<CourseModel> models = result.data;
                    if (models != null) {
                        // Converts the network models into DemandCourseHome beans that all use the
                        // normal layout type.
                        List<DemandCourseHome> beans = DataMapper.courses(models, DemandCourseHome.LAYOUT_NORMAL);
                        if (beans != null) {
                            displayData(beans);
                        }
                    }
                }
            }
        });
    }

}
