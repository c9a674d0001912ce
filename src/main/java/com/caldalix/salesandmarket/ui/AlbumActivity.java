/*
 * Shows a pull-to-refresh vertical list of e-books for the item id passed in the launching Intent.
 * onCreate reads the ITEM_ID and PRODUCT_ID extras and wires the views, layout manager, adapter
 * and swipe listener in that order. It then starts the first load with the spinner already
 * showing. Each refresh asks ApiUtil for the list and maps a successful AlbumEBookResult into
 * EBook beans. It then replaces the contents of the shared mList on the UI thread so the adapter,
 * which holds that same list, redraws.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.EBookAdapter;
import com.caldalix.salesandmarket.data.bean.EBook;
import com.caldalix.salesandmarket.data.net.model.AlbumEBookModel;
import com.caldalix.salesandmarket.data.net.response.AlbumEBookResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {
    public static final String ITEM_ID="ITEM_ID";
    public static final String PRODUCT_ID="PRODUCT_ID";

    private RecyclerView mRecyclerView;
    /**
     * The adapter is built over this exact list instance, so updates must change it in place with
     * clear and addAll rather than assign a new list to the field.
     */
    private List<EBook> mList=new ArrayList<>();
    private EBookAdapter mAdapter;
    private int mItemId;
    private SwipeRefreshLayout mSrl;
    private int mProductId;
    private TextView mTvToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity_refresh_recycler);

        Intent intent = getIntent();
        // A missing extra defaults to 0, and that 0 is then sent as the request id.
        mItemId = intent.getIntExtra(ITEM_ID, 0);
        mProductId=intent.getIntExtra(PRODUCT_ID, 0);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);
        findViews();
        // findViews must run first, or mTvToolbarTitle would still be null here.
        mTvToolbarTitle.setText(R.string.e_book);
        setLayoutManagers();
        setAdapters();
        setListeners();
        // The spinner is started by hand because setRefreshing called from code does not fire
        // onRefresh; the refresh callback turns it off.
        mSrl.setRefreshing(true);
        refresh();
    }

    private void findViews() {
        mTvToolbarTitle=(TextView)findViewById(R.id.toolbar_title);
        mSrl=(SwipeRefreshLayout)findViewById(R.id.srl);
        Utility.setRefreshColor(mSrl);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setAdapters() {
        mAdapter=new EBookAdapter(mList);
        mAdapter.setProductId(mProductId);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setListeners() {
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void refresh() {
        ApiUtil.getEbookListById(mItemId+"",new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult base) {
                // Stays null on a non-success result, a different result type or null data, which
                // leaves the current list untouched below.
                List<EBook> books = null;
                if(base.result==ResponseResult.SUCCESS&&base instanceof AlbumEBookResult){
                    AlbumEBookResult result=(AlbumEBookResult)base;
                    List<AlbumEBookModel>model = result.data;
                    if(model!=null){
                        books = DataMapper.albumEBooks(model);
                    }
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final List<EBook> newBooks = books;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner stops whether or not the load produced books.
                        mSrl.setRefreshing(false);
                        if(newBooks!=null){
                            mList.clear();
                            mList.addAll(newBooks);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
}
