/*
 * Inflates the activity_my_note layout as this activity's content after the base onCreate runs,
 * and adds no other behavior.
 */
package com.caldalix.salesandmarket.ui;

import android.os.Bundle;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;

public class MyNoteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_note);
    }

}
