/*
 * Lists the courses inside one collection as a paged vertical list on the collection detail page.
 * The collection id arrives through the fragment arguments and the user id through shared
 * preferences. searchForMore requests the page the controller points at, stores the total page
 * count and maps the returned models into DemandCourseHome items for display. Tapping an item
 * opens that course's detail page with its subscribe button hidden.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.DemandCourseHomeAdapter2;
import com.caldalix.salesandmarket.data.bean.DemandCourseHome;
import com.caldalix.salesandmarket.data.net.model.SumModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.GetSumByIdResult;
import com.caldalix.salesandmarket.ui.common.fragment.PagingBaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

/**
 * 合辑课程详情页 > 合辑课程
 */

public class CollectionCourseDetailCollectionListFragment extends PagingBaseFragment {

    /**
     * Read from the ON_DEMAND_ID argument set by CollectionCourseDetailActivity; it is 0 if the
     * argument is absent.
     */
    private int mOnDemandId;// 课程ID
    private int mUserId;
    public static final String ON_DEMAND_ID = "ON_DEMAND_ID";

    @Override
    protected void initData() {
        // getArguments() must be non-null here, so the fragment has to be created with its
        // arguments bundle.
        mOnDemandId = getArguments().getInt(ON_DEMAND_ID);
        mUserId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);
    }

    @Override
    protected void handleViews() {

    }

    @Override
    protected void setPageSize() {
        // Ten items per request; this value is sent as the page size in searchForMore.
        mPageSize = 10;
    }

    @Override
    protected void setLayoutManagers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initAdapter() {
        mAdapter = new DemandCourseHomeAdapter2();
        ((DemandCourseHomeAdapter2) mAdapter).setIsHideSubscribeBtn(true);

        // The item listener is attached here, and addOnRecyclerItemTouchListener below is left
        // empty.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                DemandCourseHome demandCourseHome = (DemandCourseHome) adapter.getItem(position);
                Intent intent = new Intent(mContext, CourseDetailActivity.class);
                intent.putExtra("product_id", demandCourseHome.getId());
                intent.putExtra("COURSE_IMG_URL", demandCourseHome.getSrc());
                intent.putExtra("IS_HIDE_SUBSCRIBE_BUTTON", true);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {

    }

    @Override
    protected void searchForMore() {
        // Page number and size are sent as strings; a null or failed response leaves the list
        // unchanged and sets no total page count.
        ApiUtil.getSumById(mOnDemandId + "", mUserId + "", mPageController.getCurrentPage() + "", mPageSize + "",
                new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult baseObj) {
                        GetSumByIdResult getSumByIdResult = (GetSumByIdResult) baseObj;
                        if (baseObj != null && getSumByIdResult.result == ResponseResult.SUCCESS) {
                            // A success whose data list is null still updates the total page count
                            // but displays nothing.
                            mPageController.setTotalPages(getSumByIdResult.totalPage);
                            List<SumModel> list = getSumByIdResult.data;
                            if (list != null) {
                                List<DemandCourseHome> demandCourseHomeList = DataMapper.collectionCourses(list);
                                displayData(demandCourseHomeList);
                            }
                        }
                    }
                });
    }
}
