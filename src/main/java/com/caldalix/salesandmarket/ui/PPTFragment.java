/*
 * Lists courses of one type in pages of ten for the user id stored in default preferences, ordered
 * by a sort code and direction set from outside. newInstance puts the type into the arguments,
 * onCreate reads it back, and initData loads the user id. searchForMore sends those values with
 * the current page and size, and maps the returned courses through DataMapper for displayData. A
 * tap opens a collection detail or a course detail, depending on the item.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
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
import com.caldalix.salesandmarket.ui.common.fragment.RefreshPagingBaseFragment;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.constant.SortType;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @description：PPT
 */
public class PPTFragment extends RefreshPagingBaseFragment {
    /**
     * Argument key for the course type passed to the list request.
     */
    public static final String BK_TYPE = "type";

    /**
     * Read from the "user_id" preference; 0 when no value is stored.
     */
    private int mUserId;
    private int mType;

    /**
     * The defaults give a time sort with direction code 1, the same codes PPTActivity sends for a
     * descending time sort.
     */
    private int mSortType = SortType.TIME;
    private int mIsEsc = 1;

    /**
     * Storing the type in the arguments keeps it across fragment recreation.
     */
    public static PPTFragment newInstance(int type) {
        Bundle data = new Bundle();
        data.putInt(BK_TYPE, type);
        PPTFragment fragment = new PPTFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * New sort values apply from the next request; PPTActivity calls refresh right after setting
     * them.
     */
    public void setSortType(int sortType) {
        mSortType = sortType;
    }

    public void setIsEsc(int isEsc) {
        mIsEsc = isEsc;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // Without arguments, mType stays 0.
            mType = data.getInt(BK_TYPE);
        }
    }


    @Override
    protected void setPageSize() {
        mPageSize = 10;
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new DemandCourseHomeAdapter2();
    }

    @Override
    protected void initData() {
        SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        mUserId = sp.getInt("user_id", 0);
    }

    @Override
    protected void handleViews() {
        // The listener is attached to the RecyclerView and reports the tapped adapter position.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                DemandCourseHome item = (DemandCourseHome) adapter.getItem(position);
                // Collection items open CollectionCourseDetailActivity with their display fields
                // and a teacher id of 0. Other items open CourseDetailActivity with only the id
                // and image.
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

    @Override
    protected void addOnRecyclerItemTouchListener() {

    }

    @Override
    protected void searchForMore() {
        // Arguments in order: user id, a fixed "0", type, current page, page size, sort code and
        // direction code, all as strings.
        ApiUtil.getCourseList(String.valueOf(mUserId), "0", String.valueOf(mType), String.valueOf(mPageController.getCurrentPage()), String.valueOf(mPageSize), String.valueOf(mSortType), String.valueOf(mIsEsc), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                CourseResult remoteResult = (CourseResult) result;
                if (remoteResult == null || remoteResult.result != ResponseResult.SUCCESS) {
                    return;
                }

                // Total pages is updated before the null-list check, so the paging bounds change
                // even when the data field is empty.
                mPageController.setTotalPages(remoteResult.totalPage);
                List<CourseModel> dataList = remoteResult.data;
                if (dataList == null) {
                    return;
                }

                List<DemandCourseHome> viewList = new ArrayList<>();
                // Every course is mapped with the LAYOUT_NORMAL layout type.
                viewList.addAll(DataMapper.courses(dataList, DemandCourseHome.LAYOUT_NORMAL));
                displayData(viewList);
            }
        });
    }

}
