/*
 * Shows magazines in two tabs, one ordered by listing time and one by sales, each with its own
 * list fragment.
 */
package com.caldalix.salesandmarket.ui;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;

public class ChoiceMagazineActivity extends TabBaseActivity {

    @Override
    protected void setLayoutId() {

    }

    @Override
    protected void initData() {
        // Titles and fragments pair by index; clearing first stops repeated calls from duplicating
        // tabs.
        mTitleDataList.clear();
        mTitleDataList.add("按上架时间");
        mTitleDataList.add("按销量");
        mFragmentList.clear();
        mFragmentList.add(new ChoiceMagazineTimeFragment());
        mFragmentList.add(new ChoiceMagazineSalesFragment());
    }

    @Override
    protected void handleViews() {
        mTxtToolbar.setText(R.string.magazine);
    }
}
