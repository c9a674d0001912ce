/*
 * Shows electronic favorites in a vertical list with separator lines between rows.
 * getDataFromServer has an empty body, so the adapter gets data only through setNewData;
 * getFavorites builds three identical entries with fixed values and replaces the adapter contents
 * with them.
 */
package com.caldalix.salesandmarket.ui;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.FavoriteElecAdapter2;
import com.caldalix.salesandmarket.data.bean.FavoriteElec;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteElecFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private FavoriteElecAdapter2 mAdapter;

    @Override
    protected void initView() {
        findViews();
        setLayoutManagers();
        setAdapters();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bought_products;
    }

    @Override
    protected void getDataFromServer() {
    }

    private void findViews() {
        mRecyclerView = mView.findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        // The recycler_separator drawable replaces the default divider line drawn between rows.
        decoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.recycler_separator));
        mRecyclerView.addItemDecoration(decoration);
    }

    private void setAdapters() {
        mAdapter = new FavoriteElecAdapter2();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getFavorites() {

        List<FavoriteElec> list = new ArrayList<>();
        list.add(new FavoriteElec(1, "http://ossweb-img.qq.com/images/lol/web201310/skin/big12000.jpg",
                "2018年销售与市场", 1));
        list.add(new FavoriteElec(1, "http://ossweb-img.qq.com/images/lol/web201310/skin/big12000.jpg",
                "2018年销售与市场", 1));
        list.add(new FavoriteElec(1, "http://ossweb-img.qq.com/images/lol/web201310/skin/big12000.jpg",
                "2018年销售与市场", 1));
        // setNewData replaces rather than appends, so each call leaves exactly these three
        // entries.
        mAdapter.setNewData(list);
    }
}
