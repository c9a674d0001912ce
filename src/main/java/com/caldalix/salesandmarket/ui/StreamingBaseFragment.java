/*
 * Paged course list for one class type, loaded page by page into a LiveCourseHomeAdapter2.
 * initData reads the stored user id, and initAdapter picks the adapter's mode from mClassType.
 * searchForMore requests the page held by mPageController with mPageSize rows, records the total
 * page count, maps the course models to Streaming items and passes them to displayData. mClassType
 * stays 0 unless a subclass sets it before initAdapter and searchForMore read it.
 */
package com.caldalix.salesandmarket.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;

import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.LiveCourseHomeAdapter2;
import com.caldalix.salesandmarket.data.bean.Streaming;
import com.caldalix.salesandmarket.data.net.model.CourseModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.CourseResult;
import com.caldalix.salesandmarket.ui.common.fragment.RefreshPagingBaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public class StreamingBaseFragment extends RefreshPagingBaseFragment {

    /**
     * Sent to the server as the class type; a value of 1 also switches the adapter's flag on.
     */
    protected int mClassType;
    protected int mUserId;

    @Override
    protected void initData() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Falls back to 0 when no user id is stored, and is then sent as "0".
        mUserId = sharedPreferences.getInt("user_id", 0);
    }

    @Override
    protected void handleViews() {

    }

    @Override
    protected void setPageSize() {
        // 30 rows are requested per page.
        mPageSize = 30;
    }

    @Override
    protected void setLayoutManagers() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initAdapter() {
        // The flag is true only when mClassType is exactly 1; for example, the default 0 gives
        // false.
        mAdapter = new LiveCourseHomeAdapter2(mClassType == 1);
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {

    }

    /**
     * Numbers are turned into strings by concatenating them with an empty string; the arguments go
     * in the order user id, class type, an empty value, current page, page size, an empty value.
     */
    @Override
    protected void searchForMore() {

        // 获取课程列表
        ApiUtil.getCourseList(
                "" + mUserId,
                "" + mClassType,
                "",
                "" + mPageController.getCurrentPage(),
                "" + mPageSize,
                "",
                new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult baseResult) {
                        // A non-success result, or one that is not a CourseResult, is dropped with
                        // no display call.
                        if (baseResult.result == ResponseResult.SUCCESS) {
                            if (baseResult instanceof CourseResult) {
                                CourseResult objectResult = (CourseResult) baseResult;
                                // The total page count is stored before the rows are shown.
                                mPageController.setTotalPages(objectResult.totalPage);
                                List<CourseModel> courseModelList = objectResult.data;
                                if (courseModelList != null) {
                                    // A null data list, or a null mapping result, skips
                                    // displayData entirely.
                                    List<Streaming> streamingList = DataMapper.streamings(courseModelList);
                                    if (streamingList != null) {
                                        displayData(streamingList);
                                    }
                                }
                            }
                        }
                    }
                }
        );
    }
}
