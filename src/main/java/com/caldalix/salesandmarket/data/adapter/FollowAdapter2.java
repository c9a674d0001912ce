/*
 * Binds Follow entries in two row layouts chosen by item type. Both types show an avatar, a name
 * and a signature. Only LAYOUT_I_FOLLOW rows also get two tap targets, which report to a
 * Follow.OnMyFollowClickListener set by the caller.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Follow;

public class FollowAdapter2 extends
        BaseMultiItemQuickAdapter<Follow, BaseViewHolder> {

    /**
     * Optional; taps are dropped while it is null.
     */
    private Follow.OnMyFollowClickListener mOnMyFollowClickListener;

    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.teacher_default);

    public FollowAdapter2() {
        super(null);
        // 绑定 item 类型
        addItemType(Follow.LAYOUT_I_FOLLOW, R.layout.item_follow);
        addItemType(Follow.LAYOUT_FOLLOW_ME, R.layout.item_follow_me);
    }

    public void setOnMyFollowClickListener(Follow.OnMyFollowClickListener onMyFollowClickListener) {
        mOnMyFollowClickListener = onMyFollowClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Follow item) {
        // The LAYOUT_I_FOLLOW case has no break. After wiring its clicks it runs on into the
        // LAYOUT_FOLLOW_ME case and shares that case's image and text binding. Adding a break or
        // other statements between the two cases changes what I_FOLLOW rows display.
        switch (helper.getItemViewType()) {
            case Follow.LAYOUT_I_FOLLOW:
                // A tap on the amount text calls onMyFollowClick. That view consumes the tap, so
                // only taps elsewhere in the container reach onSeeFollowClick.
                helper.getView(R.id.txt_amount).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMyFollowClickListener != null) {
                            mOnMyFollowClickListener.onMyFollowClick(item);
                        }
                    }
                });

                helper.getView(R.id.constraint_container).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMyFollowClickListener != null) {
                            mOnMyFollowClickListener.onSeeFollowClick(item);
                        }
                    }
                });
            case Follow.LAYOUT_FOLLOW_ME:
                // The placeholder avatar shows until the image at the item's URL loads.
                Glide.with(mContext).load(item.getImgUrl()).apply(mRequestOptions).into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.txt_name, item.getName());
                helper.setText(R.id.txt_comment, item.getSignature());
                break;
            default:
                break;
        }
    }
}
