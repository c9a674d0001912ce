/*
 * Screen that shows the activity_my_favorite2 layout and sets up its toolbar as the action bar
 * through Utility.initActionBar.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.Utility;

public class MyFavorite2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar must be looked up after setContentView, or findViewById returns nothing.
        Utility.initActionBar(this, toolbar);
    }

}
