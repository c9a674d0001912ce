/*
 * Shows donors as a row of small round avatars, where each avatar after the first is pulled left
 * by a negative margin. Tapping any avatar calls a single listener with no arguments. The first
 * avatar's normal margin is read from the inflated layout when a holder is created and restored on
 * bind. This is needed because holders are recycled, and a holder that was once at a later
 * position would otherwise keep the negative margin.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.RewardRecord;
import com.caldalix.salesandmarket.data.holder.RoundImgSmallViewHolder;
import com.caldalix.salesandmarket.ui.WriterDetailActivity;

import java.util.List;

public class RewardRecordAdapter extends RecyclerView.Adapter<RoundImgSmallViewHolder> {

    private List<RewardRecord> mList;
    private RequestOptions mRequestOptions;
    private Context mContext;
    private WriterDetailActivity.OnDonateListItemClickListener mOnDonateListItemClickListener;
    /**
     * The left margin the layout gives the avatar, saved when a holder is created. It stays 0 if
     * the params carry no margins.
     */
    private int mLayoutLeftMargin;

    public RewardRecordAdapter(List<RewardRecord> list) {
        mList = list;
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.teacher_default);
    }

    public void setOnDonateListItemClickListener(WriterDetailActivity.OnDonateListItemClickListener onDonateListItemClickListener) {
        this.mOnDonateListItemClickListener = onDonateListItemClickListener;
    }

    @Override
    public RoundImgSmallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null)
            mContext = parent.getContext();
        RoundImgSmallViewHolder holder = new RoundImgSmallViewHolder
                (LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.common_item_round_img_small, parent, false));
        ViewGroup.LayoutParams params = holder.img.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams)
            mLayoutLeftMargin = ((ViewGroup.MarginLayoutParams) params).leftMargin;
        return holder;

    }

    @Override
    public void onBindViewHolder(RoundImgSmallViewHolder holder, int position) {
        RewardRecord bean = mList.get(position);
        Glide.with(mContext)
                .load(bean.getSrc())
                .apply(mRequestOptions)
                .into(holder.img);

        // Margins are in pixels, so each later avatar starts 40 px to the left of where it would
        // otherwise sit.
        if (position > 0) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.img.getLayoutParams();
            lp.leftMargin = -40;
            holder.img.setLayoutParams(lp);
        } else if (holder.img.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.img.getLayoutParams();
            lp.leftMargin = mLayoutLeftMargin;
            holder.img.setLayoutParams(lp);
        }

        // The callback does not say which avatar was tapped, so every avatar triggers the same
        // action.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDonateListItemClickListener != null) {
                    mOnDonateListItemClickListener.onDonateListItemClick();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
