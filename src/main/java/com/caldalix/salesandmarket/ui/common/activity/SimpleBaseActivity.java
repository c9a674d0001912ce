/*
 * Base screen for simple pages. onCreate asks the subclass for a layout id and inflates it, then
 * calls initData, toolbar setup, initViews, refresh and setListeners in that order, so listeners
 * are attached only after the first refresh has started.
 */
package com.caldalix.salesandmarket.ui.common.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.util.Utility;

public abstract class SimpleBaseActivity extends BaseActivity {

    /**
     * setLayoutId must assign this before setContentView reads it.
     */
    @LayoutRes
    protected int mLayoutId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutId();
        setContentView(mLayoutId);
        initData();
        Utility.initActionBar(this, findViewById(R.id.toolbar));
        initViews();
        refresh();
        setListeners();
    }

    protected abstract void setLayoutId();
    protected abstract void initData();
    protected abstract void initViews();
    protected abstract void refresh();
    protected abstract void setListeners();

}
