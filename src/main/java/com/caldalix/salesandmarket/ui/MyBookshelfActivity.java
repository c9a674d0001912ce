/*
 * Shows the bookshelf as a vertical list with a divider between rows. onCreate inflates the layout
 * and sets up the toolbar, then finds the list, gives it a layout manager and divider, attaches
 * the adapter and fills it. getBookshelf builds three identical fixed entries in place and hands
 * them to the adapter in one call.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.BookshelfAdapter2;
import com.caldalix.salesandmarket.data.bean.Bookshelf;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class MyBookshelfActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private BookshelfAdapter2 mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bookshelf);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();
        // Order matters here: getBookshelf calls mAdapter.setNewData, so setAdapters must run
        // before it.
        setLayoutManagers();
        setAdapters();
        getBookshelf();
    }

    private void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider drawable replaces the default, so the row separators come from
        // R.drawable.recycler_separator.
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_separator));
        mRecyclerView.addItemDecoration(decoration);
    }

    private void setAdapters() {
        mAdapter = new BookshelfAdapter2();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getBookshelf() {
        // The list is built locally and passed whole to setNewData. Each entry has the same id,
        // cover, title and count.
        List<Bookshelf> list = new ArrayList<>();
        list.add(new Bookshelf(1, "http://ossweb-img.qq.com/images/lol/web201310/skin/big12000.jpg", "2018年销售与市场", 1));
        list.add(new Bookshelf(1, "http://ossweb-img.qq.com/images/lol/web201310/skin/big12000.jpg", "2018年销售与市场", 1));
        list.add(new Bookshelf(1, "http://ossweb-img.qq.com/images/lol/web201310/skin/big12000.jpg", "2018年销售与市场", 1));
        mAdapter.setNewData(list);
    }

}
