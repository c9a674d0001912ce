/*
 * Shows the reward-me layout and installs its toolbar as the action bar.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.Utility;

public class RewardRecordRewardMeActivity extends BaseActivity {

    /**
     * Intent extra key for a user id. RewardRecordRewardMeFragment reads it as an int, defaulting
     * to 0, when this activity hosts it.
     */
    public static final String WRITER_ID = "WRITER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_record_reward_me);

        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
    }

}
