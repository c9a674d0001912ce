/*
 * Plain screen that inflates its layout and sets up the toolbar as the action bar through
 * Utility.initActionBar; it keeps no state or logic of its own.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.Utility;

public class MyFollowOrdinaryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_ordinary);

        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));
    }

}
