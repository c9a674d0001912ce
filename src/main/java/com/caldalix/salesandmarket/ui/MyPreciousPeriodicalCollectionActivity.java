/*
 * Shows the items of one periodical collection, identified by the COLLECTION_ID intent extra, for
 * the user id stored in default shared preferences. The SimpleBaseActivity hooks set things up:
 * initData reads both ids, initViews connects the SwipeRefreshLayout and RecyclerView to an
 * adapter over mList, and setListeners hooks up pull-to-refresh. Both refresh and a swipe call
 * getData. getData fetches through ApiUtil, maps the models with DataMapper and replaces mList's
 * contents on the UI thread.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.MyPreciousPeriodicalCollectionItemAdapter;
import com.caldalix.salesandmarket.data.bean.MyPreciousPeriodicalCollectionItem;
import com.caldalix.salesandmarket.data.net.model.MagazinesByIdModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.GetMagazinesByIdResponse;
import com.caldalix.salesandmarket.ui.common.activity.SimpleBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.ArrayList;
import java.util.List;

public class MyPreciousPeriodicalCollectionActivity extends SimpleBaseActivity {
    private TextView mTvToolbarTitle;
    private SwipeRefreshLayout mSrl;
    private RecyclerView mRecycler;
    /**
     * Passed to the adapter once. Later updates clear and refill this same instance instead of
     * assigning a new list.
     */
    private List<MyPreciousPeriodicalCollectionItem> mList = new ArrayList<>();
    private MyPreciousPeriodicalCollectionItemAdapter mAdapter;
    private int mCollectionId;
    private int mUserId;
    public static final String COLLECTION_ID = "COLLECTION_ID";

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.common_activity_refresh_recycler;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra gives 0, which is still sent to the server as the collection id.
        mCollectionId = intent.getIntExtra(COLLECTION_ID, 0);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // 0 when no user id has been saved.
        mUserId = preferences.getInt("user_id", 0);

    }

    @Override
    protected void initViews() {
        mTvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        mSrl = findViewById(R.id.srl);
        mRecycler = findViewById(R.id.recycler);
        mTvToolbarTitle.setText("合集");

        Utility.setRefreshColor(mSrl);
        mAdapter = new MyPreciousPeriodicalCollectionItemAdapter(mList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void refresh() {
        // The spinner is shown here. getData turns it off when the request returns.
        mSrl.setRefreshing(true);
        getData();
    }

    private void getData() {
        // Both ids are sent to the API as decimal strings; for example, 12 becomes "12".
        ApiUtil.getMagazinesById(mCollectionId + "", mUserId + "", new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                // The spinner is stopped first, so it stops even when the reply is null or
                // unsuccessful.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSrl.setRefreshing(false);
                    }
                });
                GetMagazinesByIdResponse response = (GetMagazinesByIdResponse) result;
                // A null or unsuccessful reply, or null models, leave the shown list unchanged.
                if (response == null) {
                    return;
                }
                if (response.result == ResponseResult.SUCCESS) {
                    List<MagazinesByIdModel> models = response.data;
                    if (models != null) {
                        // Mapping runs on the callback's thread; only the list swap is posted to
                        // the UI thread.
                        final List<MyPreciousPeriodicalCollectionItem> list = DataMapper.collectionItems(models);
                        if (list != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSrl.setRefreshing(false);
                                    // The contents are replaced, not appended to, so each load
                                    // shows only the latest server data.
                                    mList.clear();
                                    mList.addAll(list);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void setListeners() {
        // A swipe shows the spinner itself, so getData is called directly instead of going through
        // refresh().
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
    }
}
