/*
 * Tabbed voucher screen. Titles and fragments are added in the same order (unused, used, expired),
 * so title i belongs to fragment i. The redemption-code button opens RedemptionCodeActivity. After
 * a code is redeemed, MyVouchersAvailFragment reloads when it receives the REDEMPTION_CODE
 * broadcast.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;

/**
 * 我的代金卷
 *
 */
public class MyVouchersActivity extends TabBaseActivity implements View.OnClickListener {

    private Button mBtnRedemptionCode;

    @Override
    protected void setLayoutId() {
        this.mLayoutId =R.layout.activity_my_vouchers;
    }

    @Override
    protected void initData() {
        this.mTitleDataList.add("未用");
        this.mTitleDataList.add("已用");
        this.mTitleDataList.add("过期");

        this.mFragmentList.add(new MyVouchersAvailFragment());
        this.mFragmentList.add(new MyVouchersUsedFragment());
        this.mFragmentList.add(new MyVouchersExpiredFragment());
    }

    @Override
    protected void handleViews() {
        mTxtToolbar.setText("代金券");

        mBtnRedemptionCode = (Button) findViewById(R.id.btn_redemption_code);
        mBtnRedemptionCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_redemption_code:
                // Only the redemption-code button is handled; clicks on any other view fall
                // through the switch and do nothing.
                Intent i = new Intent(this, RedemptionCodeActivity.class);
                startActivity(i);
                break;
        }
    }
}
