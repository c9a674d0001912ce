/*
 * Shows the current user's list of share users as friends, built on RefreshPagingBaseActivity,
 * which supplies the recycler, the adapter field, the page controller and displayData. Each load
 * fetches the whole list in one call for the user id read from preferences and maps it to Friend
 * beans. The list is then handed to the base class on the UI thread. Items have no click handling.
 */
package com.caldalix.salesandmarket.ui;

import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;

import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.FriendAdapter2;
import com.caldalix.salesandmarket.data.bean.Friend;
import com.caldalix.salesandmarket.data.net.model.ShareUserListModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.ShareUserListResult;
import com.caldalix.salesandmarket.ui.common.activity.RefreshPagingBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.List;

public class FriendListActivity extends RefreshPagingBaseActivity {

    private int mUserId;

    @Override
    protected void initData() {
        // Set in initData() along with the user id, which defaults to 0 when none is stored.
        mPageSize = 10;
        mUserId = PreferenceManager.getDefaultSharedPreferences(this).
                getInt("user_id", 0);
    }

    @Override
    protected void handleViews() {
        mTvToolbarTitle.setText("好友列表");
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initAdapter() {
        mAdapter = new FriendAdapter2();
    }

    @Override
    protected void addOnRecyclerItemTouchListener() {

    }

    @Override
    protected void searchForMore() {
        // The request takes no page argument, so total pages are fixed at 1 and the one response
        // is treated as the whole list.
        mPageController.setTotalPages(1);
        ApiUtil.shareuserList("" + mUserId, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                // A null result, a non-success result or null data all return without calling
                // displayData.
                if (result != null) {
                    ShareUserListResult response = (ShareUserListResult) result;
                    if (response.result == ResponseResult.SUCCESS) {
                        List<ShareUserListModel> data = response.data;
                        if (data != null) {
                            // The mapping runs on the callback's thread; only displayData is
                            // posted to the UI thread.
                            final List<Friend> list = DataMapper.ShareUserListModel2Friend(data);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    displayData(list);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

}
