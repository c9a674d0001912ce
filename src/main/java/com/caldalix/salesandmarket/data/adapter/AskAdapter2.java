/*
 * Binds Ask items to item_my_ask rows, each with a status button whose label, colours and click
 * behaviour depend on the answer state, the user type and the ask type. The host sets the user
 * type, ask type and listener through the setters before rows are bound, because convert reads
 * those fields at bind time. Taps on the button pass the row's Ask to the listener.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Ask;
import com.caldalix.salesandmarket.ui.MyAskIAskFragment;
import com.caldalix.salesandmarket.util.constant.AnswerState;
import com.caldalix.salesandmarket.util.constant.UserType;

/**
 * 我问我的Adapter
 */
public class AskAdapter2 extends BaseQuickAdapter<Ask, BaseViewHolder> {

    /**
     * Values for setAskType: questions the user asked, or questions asked of the user.
     */
    public static final int ASK_TYPE_I_ASK = 1;
    public static final int ASK_TYPE_ASK_ME = 2;

    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.teacher_default);

    /**
     * Both stay 0 until their setters are called.
     */
    private int mUserType;
    private int mAskType;
    private MyAskIAskFragment.OnAskClickListener mOnAskClickListener;

    public AskAdapter2() {
        super(R.layout.item_my_ask, null);
    }

    public void setUserType(int userType) {
        this.mUserType = userType;
    }

    public void setAskType(int type) {
        this.mAskType = type;
    }

    public void setOnAskClickListener(MyAskIAskFragment.OnAskClickListener onAskClickListener) {
        this.mOnAskClickListener = onAskClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Ask item) {
        Glide.with(mContext).load(item.getSrc()).apply(mRequestOptions).into((ImageView) helper.getView(R.id.img_teacher));
        helper.setText(R.id.txt_ask, item.getAsk());
        helper.setText(R.id.txt_answer, item.getAnswer());
        helper.setText(R.id.title, item.getTitle());
        helper.setText(R.id.txt_time, item.getTime());

        TextView txtSee = helper.getView(R.id.txt_see);
        // A recycled view may still carry the previous row's listener, so it is cleared first;
        // closed rows stay without one.
        txtSee.setOnClickListener(null);
        switch (item.getAnswerState()) {
            case AnswerState.CLOSED:
                txtSee.setText("已关闭");
                txtSee.setBackgroundResource(R.drawable.bg_grey_background_large_radius);
                txtSee.setTextColor(ContextCompat.getColor(mContext, R.color.grey_less_darker));
                break;
            case AnswerState.UNANSWERED:
                txtSee.setBackgroundResource(R.drawable.bg_orange_background_large_radius);
                txtSee.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                // Only WRITER users get a clickable button on unanswered rows, labelled 待回答 for
                // their own questions and 回答 for questions put to them; other users see 待回答 with
                // no action.
                if (mUserType == UserType.WRITER) {
                    if (mAskType == ASK_TYPE_I_ASK) {
                        txtSee.setText("待回答");
                    } else if (mAskType == ASK_TYPE_ASK_ME) {
                        txtSee.setText("回答");
                    }
                    // 点击事件
                    txtSee.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is optional, so a tap with none set does nothing.
                            if (mOnAskClickListener != null) {
                                mOnAskClickListener.onAskClick(item);
                            }
                        }
                    });
                } else {
                    txtSee.setText("待回答");
                }
                break;
            case AnswerState.ANSWERED:
                // Answer type 1 is labelled 查看 (view) and type 2 收听 (listen).
                switch (item.getAnswerType()) {
                    case 1:
                        txtSee.setText("查看");
                        break;
                    case 2:
                        txtSee.setText("收听");
                        break;
                }
                txtSee.setBackgroundResource(R.drawable.bg_yellow_background_large_radius);
                txtSee.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                // 点击事件
                txtSee.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnAskClickListener != null) {
                            mOnAskClickListener.onAskClick(item);
                        }
                    }
                });
                break;
        }


    }
}
