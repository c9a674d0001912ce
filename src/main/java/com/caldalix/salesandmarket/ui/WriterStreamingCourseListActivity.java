/*
 * Pages through the signed-in user's streaming courses on top of the refresh-and-paging base
 * activity. initData reads the user id from default shared preferences and sets a page size of 30.
 * searchForMore asks ApiUtil for the base class's current page with those values and passes the
 * converted results to displayData.
 */
package com.caldalix.salesandmarket.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.WriterStreamingCourseAdapter2;
import com.caldalix.salesandmarket.data.bean.WriterCourse;
import com.caldalix.salesandmarket.data.net.model.WriterCourseModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.WriterCourseResult;
import com.caldalix.salesandmarket.ui.common.activity.RefreshPagingBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public class WriterStreamingCourseListActivity extends RefreshPagingBaseActivity {

    /**
     * Signed-in user's id, 0 if none is stored; sent as the first argument of every page request.
     */
    private int mUserId;

    @Override
    protected void initData() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = pref.getInt("user_id", 0);

        // Each request asks for 30 items, because this value is sent as the page-size argument.
        mPageSize = 30;
    }

    @Override
    protected void handleViews() {
        mTvToolbarTitle.setText(R.string.my_streaming);

    }

    @Override
    protected void setLayoutManagers() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    protected void initAdapter() {
        mAdapter = new WriterStreamingCourseAdapter2();
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {
    }

    @Override
    protected void searchForMore() {

        // Arguments go as strings: the user id, the literal 2, the current page from
        // mPageController and the page size.
        ApiUtil.getWriterCourseList("" + mUserId, "2", "" + mPageController.getCurrentPage(), "" + mPageSize,
                new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        // Checks the type before the downcast, so a success of any other result
                        // type, or any failure code, adds nothing.
                        if (result.result == ResponseResult.SUCCESS && result instanceof WriterCourseResult) {
                            WriterCourseResult writerCourseResult = (WriterCourseResult) result;
                            List<WriterCourseModel> dataList = writerCourseResult.data;
                            // A null data list is skipped; otherwise DataMapper turns the network
                            // models into WriterCourse beans for the adapter.
                            if (dataList != null) {
                                List<WriterCourse> courseList = DataMapper.writerCourses(dataList);
                                displayData(courseList);
                            }
                        }
                    }
                });

    }

}
