/*
 * Screen for typing a text answer to one question and submitting it. onCreate reads the question
 * id from the intent and the user id from the default preferences, then binds the input and a
 * loading dialog. The save menu item copies the text into mAnswer, rejects empty text with a
 * toast, and otherwise calls ApiUtil.answerQuestion while the loading dialog shows. The response
 * is handled on the UI thread: on success a local ASKS_ASK_ME_REFRESH broadcast is sent, and in
 * every case the dialog is dismissed, the server message is toasted and the activity finishes.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;

public class TextAnswerActivity extends BaseActivity {

    /**
     * Intent extra key for the question id; a missing extra yields 0.
     */
    public static final String QUESTION_ID = "QUESTION_ID";

    private TDialog mTDialogLoading;
    private int mQuestionId;
    private TextInputEditText mInput;
    private String mAnswer;

    private int mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_answer);

        mQuestionId = getIntent().getIntExtra(QUESTION_ID, 0);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to 0 when no user id is stored.
        mUserId = sharedPreferences.getInt("user_id", 0);

        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));

        findViews();
    }

    /**
     * The menu comes from change_user_info, which must contain the save item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.change_user_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {

            case R.id.save:

                // setData must run before isSubmitOk, because the check reads mAnswer rather than
                // the input field.
                setData();

                if (isSubmitOk()) {

                    submit();
                }

                break;
        }

        // The super result is returned even after save has been handled.
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        mInput = (TextInputEditText) findViewById(R.id.input);
        // Created here so that submit can show it and the response can dismiss it.
        mTDialogLoading = Utility.createTDialog(getSupportFragmentManager(), false);
    }

    private void setData() {

        // TextUtils.isEmpty only rejects null or zero length, so whitespace-only text passes the
        // check.
        mAnswer = mInput.getText().toString();
    }

    private boolean isSubmitOk() {

        boolean submitOk = true;

        if (TextUtils.isEmpty(mAnswer)) {

            submitOk = false;

            Toast.makeText(this, R.string.please_enter_content, Toast.LENGTH_SHORT).show();
        }

        return submitOk;
    }

    private void submit() {

        mTDialogLoading.show();
        // The numeric ids are sent as strings built by concatenating with an empty string; the
        // third and fourth arguments are fixed values.
        ApiUtil.answerQuestion(
                "" + mQuestionId,
                mAnswer,
                "2",
                "",
                "" + mUserId,
                new OnGsonObjListener() {
                    @Override
                    public void onGson(final BaseResult baseResult) {

                        // Posting to the UI thread lets the dialog, toast and finish run safely if
                        // the callback comes from another thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (baseResult.result == ResponseResult.SUCCESS) {

                                    // 发送刷新缓存广播
                                    LocalBroadcastManager.getInstance(TextAnswerActivity.this).sendBroadcast(new Intent("com.caldalix.salesandmarket.ASKS_ASK_ME_REFRESH"));
                                }

                                mTDialogLoading.dismiss();

                                Toast.makeText(TextAnswerActivity.this, baseResult.msg, Toast.LENGTH_SHORT).show();
                                // The activity closes after any response, whether or not it
                                // succeeded.
                                finish();
                            }
                        });
                    }
                }
        );
    }
}
