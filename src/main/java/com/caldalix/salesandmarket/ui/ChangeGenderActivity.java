/*
 * Shows a single-choice list of two options, pre-checks the one passed in under GENDER, and
 * returns the tapped option under the same key before closing.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.Utility;

public class ChangeGenderActivity extends BaseActivity {

    /**
     * Extra key for both the input and the result. CertifyActivity also reads its document-type
     * result under this key.
     */
    public static final String GENDER = "gender";

    private ListView mListView;
    private ArrayAdapter<String> mAdapter;

    private String[] mList = new String[]{"男", "女"};
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_gender);

        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));

        findViews();
        setIndex();

        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_checked, mList);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap returns at once with no confirm step. Tapping the item that is already
                // checked still returns RESULT_OK.
                mIndex = position;
                Intent intent = new Intent();
                intent.putExtra(GENDER, mList[mIndex]);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Runs after the adapter and choice mode are set, so the check mark shows.
        mListView.setItemChecked(mIndex, true);
    }

    private void findViews() {
        mListView = findViewById(R.id.list_view);
    }

    /**
     * Compares with equals and returns on the first match. A missing extra (null) or an unknown
     * value falls back to index 0.
     */
    private void setIndex() {
        String gender = getIntent().getStringExtra(GENDER);

        for (int i = 0, length = mList.length; i < length; i++) {
            if (mList[i].equals(gender)) {
                mIndex = i;
                return;
            }
        }

        mIndex = 0;
    }

}
