package com.caldalix.salesandmarket.ui;

import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;

/**
 * 问答：在线问答、专家问答两个页签
 */
public class HomeAskActivity extends TabBaseActivity {

    @Override
    protected void setLayoutId() {

    }

    @Override
    protected void initData() {
        mTitleDataList.clear();
        mTitleDataList.add("在线问答");
        mTitleDataList.add("专家问答");

        mFragmentList.clear();
        mFragmentList.add(new HomeAskOnlineFragment());
        mFragmentList.add(new HomeAskExpertFragment());
    }

    @Override
    protected void handleViews() {
        mTxtToolbar.setText("问答");
    }
}
