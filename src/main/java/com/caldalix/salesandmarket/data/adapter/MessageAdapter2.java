/*
 * Binds Message items through BaseMultiItemQuickAdapter, which picks each row's layout from the
 * item's type and then calls convert. For the two handled types, convert loads the avatar with
 * Glide and fills name, title and time. Every row, of any type, sends a tap to onMsgClick, and the
 * delete button sends its item to onDeleteClick.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Message;
import com.caldalix.salesandmarket.util.ImageUtil;

public class MessageAdapter2 extends BaseMultiItemQuickAdapter<Message, BaseViewHolder> {

    private RequestOptions mRequestOptions;
    private OnMsgClickListener mOnMsgClickListener;

    public MessageAdapter2() {
        // Starts with no data, and only LAYOUT_NORMAL is registered here, with item_msg as its
        // layout.
        super(null);
        mRequestOptions = ImageUtil.getGlideAvatarOptions();
        addItemType(Message.LAYOUT_NORMAL, R.layout.item_msg);
    }

    public void setOnMsgClickListener(OnMsgClickListener onMsgClickListener) {
        mOnMsgClickListener = onMsgClickListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Message item) {
        // LAYOUT_FOLLOW and LAYOUT_NORMAL share one binding. Any other type skips it but still
        // gets the row click set below.
        switch (helper.getItemViewType()) {
            case Message.LAYOUT_FOLLOW:
            case Message.LAYOUT_NORMAL:
                final ImageButton imgBtnDelete = helper.getView(R.id.imgBtnDelete);

                Glide.with(mContext).load(item.imgUrl).apply(mRequestOptions).into((ImageView) helper.getView(R.id.img));
                helper.setText(R.id.txt_name, item.name);
                helper.setText(R.id.txt_comment, item.title);
                helper.setText(R.id.txt_time, item.date);
                // The listener is replaced on each bind, so the button deletes the message now
                // shown, not one from an earlier use of the holder.
                imgBtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMsgClickListener != null) {
                            mOnMsgClickListener.onDeleteClick(item);
                        }
                    }
                });
                break;
        }
        // Set outside the switch, so this row click is attached whatever the view type.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMsgClickListener != null) {
                    mOnMsgClickListener.onMsgClick(item);
                }
            }
        });
    }

    /**
     * Host callbacks: onDeleteClick comes from the row's delete button and onMsgClick from a tap
     * anywhere else on the row.
     */
    public interface OnMsgClickListener {
        void onDeleteClick(Message msg);

        void onMsgClick(Message msg);
    }

}
