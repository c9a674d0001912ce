/*
 * Binds each Share to an item_share row with Glide loading its drawableId into the image and a
 * text label below. The tapped Share is passed to the OnClickListener set through
 * setOnClickListener.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.common.BaseAdapter;
import com.caldalix.salesandmarket.data.bean.Share;

import java.util.List;

public class ShareAdapter extends BaseAdapter<Share> {

    /**
     * Receives the tapped Share item rather than a View, unlike View.OnClickListener.
     */
    public interface OnClickListener {
        void onClick(Share share);
    }

    private OnClickListener mOnClickListener;

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public ShareAdapter(List<Share> list) {
            super(list);
        }
    
    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.item_share;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Share item = mList.get(position);
        ImageView img = holder.itemView.findViewById(R.id.img);
        TextView txt = holder.itemView.findViewById(R.id.txt);
        // Glide loads the drawable resource id into the ImageView, using the inherited mContext.
        Glide.with(mContext).load(item.drawableId).into(img);
        txt.setText(item.text);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time; with none set, a tap does nothing.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(item);
                }
            }
        });
    }
}
