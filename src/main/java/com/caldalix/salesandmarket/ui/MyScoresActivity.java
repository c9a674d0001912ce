/*
 * Shows the user's score log as a paged list. initData sets the page size to 10 and reads the user
 * id from the default shared preferences. searchForMore asks ApiUtil.getUserIntegralLog for the
 * current page, stores the total page count in mPageController, maps the models to ScoreMonth
 * items with DataMapper and passes them to displayData.
 */
package com.caldalix.salesandmarket.ui;

import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;

import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.ScoreAdapter2;
import com.caldalix.salesandmarket.data.bean.ScoreMonth;
import com.caldalix.salesandmarket.data.net.model.GetUserIntegralLogModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.GetUserIntegralLogResult;
import com.caldalix.salesandmarket.ui.common.activity.RefreshPagingBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

/**
 * 我的积分
 *
 */
public class MyScoresActivity extends RefreshPagingBaseActivity {

    private static final String TAG = "MyScores";

    private int mUserId;

    @Override
    protected void initData() {
        this.mPageSize = 10;

        // The id is 0 when no "user_id" key has been stored.
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);
    }

    @Override
    protected void handleViews() {
        mTvToolbarTitle.setText("我的积分");
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new ScoreAdapter2();
    }

    /**
     * No touch listener is added, so rows do not respond to taps.
     */
    @Override
    protected void addOnRecyclerItemTouchListener() {

    }

    @Override
    protected void searchForMore() {
        // The page number comes from mPageController, so each call loads whichever page the
        // controller currently points at.
        ApiUtil.getUserIntegralLog(String.valueOf(mUserId), String.valueOf(mPageController.getCurrentPage()),
                String.valueOf(mPageSize), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult res) {
                GetUserIntegralLogResult response = (GetUserIntegralLogResult) res;
                if(response != null) {
                    if (response.result == ResponseResult.SUCCESS) {
                        // The total page count is stored even when the data list turns out to be
                        // null.
                        mPageController.setTotalPages(response.tatalPage);

                        List<GetUserIntegralLogModel> data = response.data;
                        if(data != null) {
                            List<ScoreMonth> dataList = DataMapper.GetUserIntegralLogModel2ScoreMonth(data);
                            displayData(dataList);
                        }
                    }
                }
            }
        });

    }

}
