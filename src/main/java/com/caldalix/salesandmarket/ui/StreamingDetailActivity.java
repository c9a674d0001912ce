/*
 * Detail screen with two tabs, details and comments, plus a bottom bar that opens a full-width
 * comment dialog. setLayoutId, initData and handleViews fill fields read by TabBaseActivity: the
 * layout id, the tab titles and fragments, and the views and dialog. The dialog is built once and
 * reused. Its two header tabs switch mCommentType between comment and ask, restyling the hint,
 * checkbox, button and price label, and its button checks that the input is not empty.
 * mCommentType is shared between the bottom-bar click handler, which resets it to comment, and the
 * dialog callbacks.
 */
package com.caldalix.salesandmarket.ui;

import android.support.constraint.ConstraintLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

/**
 * 点播和直播Detail
 */
public class StreamingDetailActivity extends TabBaseActivity implements View.OnClickListener {

    private ConstraintLayout mConstraintComment;
    private TextView mInputComment;
    private TDialog mTDialogComment;

    /**
     * Byte codes for the dialog's two modes; mCommentType starts in comment mode.
     */
    private static final byte TYPE_COMMENT = 1;
    private static final byte TYPE_ASK = 2;
    private byte mCommentType = TYPE_COMMENT;

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_streaming_detail;
    }

    @Override
    protected void initData() {
        // Both lists are cleared and refilled together so they stay index-aligned: 0 is details, 1
        // is comments.
        mTitleDataList.clear();
        mTitleDataList.add("详情");
        mTitleDataList.add("评论");

        mFragmentList.clear();
        mFragmentList.add(new StreamingDetailFragment());
        mFragmentList.add(new StreamingCommentListFragment());
    }

    @Override
    protected void handleViews() {
        mConstraintComment = (ConstraintLayout) findViewById(R.id.constraint_comment);
        mInputComment = (TextView) findViewById(R.id.input_comment);
        mConstraintComment.setOnClickListener(this);
        mInputComment.setOnClickListener(this);

        // Bottom gravity with a screen width ratio of 1.0 makes a full-width bottom sheet; clicks
        // on the three ids registered in addOnClickListener are delivered to the
        // OnViewClickListener below.
        mTDialogComment = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_comment)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.txt_comment, R.id.txt_ask, R.id.btn)//添加点击事件，在OnViewClickListener()获取
                .setOnBindViewListener(new OnBindViewListener() {//在BindViewHolder里绑定数据
                    @Override
                    public void bindView(BindViewHolder viewHolder) {
                        // The price label starts as "￥0", and only ask mode makes it visible.
                        viewHolder.setText(R.id.txt_price, "￥0");

                    }
                })
                .setOnViewClickListener(new OnViewClickListener() {//设置监听事件
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        // All views are fetched on each click because the holder is only available
                        // inside this callback.
                        TextView txtComment = viewHolder.getView(R.id.txt_comment);
                        TextView txtAsk = viewHolder.getView(R.id.txt_ask);
                        View indicatorComment = viewHolder.getView(R.id.indicator_comment);
                        View indicatorAsk = viewHolder.getView(R.id.indicator_ask);
                        EditText editText = viewHolder.getView(R.id.editText);
                        CheckBox checkbox = viewHolder.getView(R.id.checkbox);
                        Button btn = viewHolder.getView(R.id.btn);
                        TextView txtPrice = viewHolder.getView(R.id.txt_price);

                        switch (view.getId()) {
                            case R.id.txt_comment:
                                mCommentType = TYPE_COMMENT;
                                // Comment mode highlights the comment header in yellow, dims ask
                                // to black_light and shows only the comment indicator.
                                txtComment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.yellow, null));
                                txtAsk.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_light, null));
                                indicatorComment.setVisibility(View.VISIBLE);
                                indicatorAsk.setVisibility(View.INVISIBLE);
                                editText.setHint(R.string.please_comment);
                                checkbox.setText(R.string.anonymous_comment);
                                btn.setText(R.string.make_comment);
                                txtPrice.setVisibility(View.INVISIBLE);
                                break;

                            case R.id.txt_ask:
                                mCommentType = TYPE_ASK;
                                txtComment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_light, null));
                                // Ask mode mirrors comment mode and also reveals the price label.
                                txtAsk.setTextColor(ResourcesCompat.getColor(getResources(), R.color.yellow, null));
                                indicatorComment.setVisibility(View.INVISIBLE);
                                indicatorAsk.setVisibility(View.VISIBLE);
                                editText.setHint(R.string.ask_tip);
                                checkbox.setText(R.string.anonymous_ask);
                                btn.setText(R.string.ask);
                                txtPrice.setVisibility(View.VISIBLE);
                                break;

                            case R.id.btn:
                                String content = editText.getText().toString();
                                // Empty input shows a toast and leaves the dialog open with its
                                // current mode.
                                if (TextUtils.isEmpty(content)) {
                                    Toast.makeText(StreamingDetailActivity.this, R.string.please_enter_content, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (mCommentType == TYPE_COMMENT) {

                                    } else if (mCommentType == TYPE_ASK) {

                                        // After a non-empty ask, the input is cleared and then the
                                        // dialog is dismissed.
                                        editText.setText("");
                                        tDialog.dismiss();
                                    }
                                }

                                break;
                        }
                    }
                })

                .create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.constraint_comment:
            case R.id.input_comment:
                // Each open from the bottom bar sets the field back to comment mode, whichever
                // mode was last picked in the dialog.
                mCommentType = TYPE_COMMENT;
                // The null check covers a click arriving before handleViews has finished building
                // the dialog.
                if (mTDialogComment != null) {
                    mTDialogComment.show();
                }
                break;
        }
    }
}
