/*
 * Shows a report form with a title and a text box. Its commit button checks that the text is not
 * empty: with text it shows a confirmation toast and closes the activity, and without text it
 * shows an error toast and stays open.
 */
package com.caldalix.salesandmarket.ui;

import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.SimpleBaseActivity;

public class UserReportActivity extends SimpleBaseActivity {
    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_user_report;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        ((AppCompatTextView) findViewById(R.id.txt_title)).setText("举报投诉");

        Button btCommit = (Button) findViewById(R.id.btCommit);
        EditText et_content = (EditText) findViewById(R.id.et_content);

        btCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so the check sees whatever has been typed by then. Text made
                // only of spaces counts as non-empty for TextUtils.isEmpty.
                String content = et_content.getEditableText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(UserReportActivity.this, "意见内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserReportActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void setListeners() {

    }
}
