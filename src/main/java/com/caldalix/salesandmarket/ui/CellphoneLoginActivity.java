/*
 * Activity that only gives SimpleBaseActivity the cellphone login layout; its view, data, listener
 * and refresh hooks are all left empty, so the screen is purely what that layout declares.
 */
package com.caldalix.salesandmarket.ui;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.SimpleBaseActivity;

public class CellphoneLoginActivity extends SimpleBaseActivity {

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_cellphone_login;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void refresh() {

    }
}
