/*
 * Provides one reusable single-field editor for profile values: the caller passes an action code
 * and the current value as extras, onCreate picks the toolbar title and input setup, and the save
 * menu item returns the trimmed text under DATA with RESULT_OK. Only the ID-card action is
 * validated before returning.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.BaseActivity;
import com.caldalix.salesandmarket.util.Utility;

public class ChangeUserInfoActivity extends BaseActivity {

    /**
     * Action codes sent in the ACTION extra; gender and the two photo codes have no case in
     * onCreate, so they keep the layout's default title and an empty input.
     */
    public static final byte ACTION_NICKNAME = 1;
    public static final byte ACTION_INTRO = 2;
    public static final byte ACTION_EDUCATION = 3;
    public static final byte ACTION_INDUSTRY = 4;
    public static final byte ACTION_OCCUPATION = 5;
    public static final byte ACTION_GENDER = 6;
    public static final byte ACTION_TAKE_PHOTO = 7;
    public static final byte ACTION_CHOOSE_PHOTO = 8;
    public static final byte ACTION_ID_CARD_NO = 9;
    public static final byte ACTION_REAL_NAME = 10;
    public static final byte ACTION_ASK_PRICE = 11;
    public static final byte ACTION_BANK_CARD_NO = 12;
    public static final String ACTION = "my_action";
    public static final String DATA = "my_data";
    private TextView mTvToolbarTitle;
    private EditText mInput;
    private byte mAction;
    private String mData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_info);
        Utility.initActionBar(this, (Toolbar) findViewById(R.id.toolbar));

        findViews();
        Intent intent = getIntent();
        // An intent without the extra is treated as a nickname edit; a missing DATA extra becomes
        // an empty string so the setText and setSelection calls below never get null.
        mAction = intent.getByteExtra(ACTION, ACTION_NICKNAME);
        mData = intent.getStringExtra(DATA);
        if (mData == null) {
            mData = "";
        }
        switch (mAction) {
            case ACTION_NICKNAME:
                mTvToolbarTitle.setText("昵称");
                mInput.setText(mData);
                // Selecting at the text length puts the cursor after the prefilled value, e.g.
                // position 4 for "abcd".
                mInput.setSelection(mData.length());
                break;
            case ACTION_INTRO:
                mTvToolbarTitle.setText("简介");
                // The intro field shows five lines for longer text.
                mInput.setLines(5);
                mInput.setText(mData);
                mInput.setSelection(mData.length());
                break;
            case ACTION_EDUCATION:
                mTvToolbarTitle.setText("学历");
                mInput.setText(mData);
                mInput.setSelection(mData.length());
                break;
            case ACTION_INDUSTRY:
                mTvToolbarTitle.setText("行业");
                mInput.setText(mData);
                mInput.setSelection(mData.length());
                break;
            case ACTION_OCCUPATION:
                mTvToolbarTitle.setText("职业");
                mInput.setText(mData);
                mInput.setSelection(mData.length());
                break;
            case ACTION_ID_CARD_NO:
                mTvToolbarTitle.setText("身份证号");
                mInput.setText(mData);
                mInput.setSelection(mData.length());
                break;
            case ACTION_REAL_NAME:
                mTvToolbarTitle.setText("真实姓名");
                mInput.setText(mData);
                mInput.setSelection(mData.length());
                break;
            case ACTION_ASK_PRICE:
                mTvToolbarTitle.setText("问答价格");
                mInput.setText(mData);
                mInput.setSelection(mData.length());
                break;
            case ACTION_BANK_CARD_NO:
                mTvToolbarTitle.setText("银行卡号");
                mInput.setText(mData);
                mInput.setSelection(mData.length());
                // Bank card numbers get a numeric keyboard; every other action keeps the layout's
                // input type.
                mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
        mInput.setFocusable(true);
        mInput.setFocusableInTouchMode(true);
        mInput.requestFocus();
        // Keeps the soft keyboard open so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.change_user_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reading the text before validating means the value checked and returned is the trimmed
        // one; on a failed check the screen stays open. The call to super runs for every item.
        if (item.getItemId() == R.id.save) {
            setData();
            if (isSubmitOk()) {
                Intent intent = new Intent();
                intent.putExtra(DATA, mData);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        mTvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mInput = (EditText) findViewById(R.id.input);
    }

    private void setData() {
        // Trimming turns input of only spaces into an empty string.
        mData = mInput.getText().toString().trim();
    }

    private boolean isSubmitOk() {
        if (mAction == ACTION_ID_CARD_NO) {
            // An empty ID card number is rejected without a toast, so the save press seems to do
            // nothing; otherwise exactly 18 characters are required, so a 15-character number
            // shows the error toast.
            if (TextUtils.isEmpty(mData)) {
                return false;
            }
            if (mData.length() != 18) {
                Toast.makeText(this, R.string.please_enter_correct_id_card_no,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
