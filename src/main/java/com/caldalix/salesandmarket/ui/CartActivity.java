/*
 * Hosts CartFragment as the whole content of the activity.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;

import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;

/**
 * 购物车页面：承载CartFragment，CartFragment读取is_home决定是否显示返回键
 */
public class CartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so committing again
        // would swap in a fresh one and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new CartFragment())
                    .commit();
        }
    }
}
