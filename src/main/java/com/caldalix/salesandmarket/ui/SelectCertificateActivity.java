/*
 * Shows a single-choice list of certificate types, currently one entry. Tapping an entry returns
 * its text under the CERTIFICATE extra with RESULT_OK and closes the screen.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.Utility;

public class SelectCertificateActivity extends BaseActivity {
    /**
     * The same extra key is used to read the current choice and to return the selected one.
     */
    public static final String CERTIFICATE = "gender";
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    private String[] mList = {"二代身份证"};

    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_certificate);

        Toolbar toolbar = findViewById(R.id.toolbar);
        Utility.initActionBar(this, toolbar);

        findViews();

        // The checked-row layout combined with single-choice mode lets one row show a check mark.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_checked, mList);
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is an index into mList, since the adapter is built on that array.
                mIndex = i;

                Intent intent = new Intent();
                intent.putExtra(CERTIFICATE, mList[mIndex]);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.list_view);
    }

    /**
     * Looks up the CERTIFICATE extra in mList and falls back to index 0 when it is absent, null or
     * not listed, because equals(null) is false.
     */
    private void setIndex() {
        String certificate = getIntent().getStringExtra(CERTIFICATE);

        for (int i = 0, len = mList.length; i < len; i++) {
            if (mList[i].equals(certificate)) {
                mIndex = i;
                return;
            }
        }

        mIndex = 0;
    }
}
