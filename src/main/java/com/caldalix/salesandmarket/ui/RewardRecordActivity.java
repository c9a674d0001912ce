/*
 * Shows a vertical list of reward records built from a fixed list of three RewardRecord objects
 * created in code, with no network request. onCreate sets up the toolbar and then calls findViews,
 * setLayoutManagers and setAdapters in that order, because each step uses the field the step
 * before it assigned. getRewardRecords runs last because it hands its list to mAdapter.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.RewardRecordAdapter2;
import com.caldalix.salesandmarket.data.bean.RewardRecord;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RewardRecordActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    private RewardRecordAdapter2 mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_record);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();
        setLayoutManagers();
        setAdapters();

        // Must follow setAdapters, or mAdapter is still null when setNewData is called on it.
        getRewardRecords();
    }

    private void findViews() {
        mRecyclerView = findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Replaces the divider's default drawable with recycler_separator, which is then drawn
        // between the rows of the vertical list.
        DividerItemDecoration separatorItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        separatorItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_separator));
        mRecyclerView.addItemDecoration(separatorItemDecoration);
    }

    private void setAdapters() {
        mAdapter = new RewardRecordAdapter2();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Builds three records with ids 1 to 3 that differ only in id and message text; the second
     * repeats the short message five times. setNewData replaces whatever the adapter held before.
     */
    private void getRewardRecords() {
        List<RewardRecord> rewardRecordList = new ArrayList<>();
        rewardRecordList.add(new RewardRecord(1,
                "http://ossweb-img.qq.com/images/lol/web201310/skin/big84000.jpg",
                "测试用户",
                "19秒前", "厉害小明！", 5.0));
        rewardRecordList.add(new RewardRecord(2,
                "http://ossweb-img.qq.com/images/lol/web201310/skin/big84000.jpg",
                "测试用户",
                "19秒前", "厉害小明！厉害小明！厉害小明！厉害小明！厉害小明！", 5.0));
        rewardRecordList.add(new RewardRecord(3,
                "http://ossweb-img.qq.com/images/lol/web201310/skin/big84000.jpg",
                "测试用户",
                "19秒前", "厉害小明！", 5.0));
        mAdapter.setNewData(rewardRecordList);
    }
}
