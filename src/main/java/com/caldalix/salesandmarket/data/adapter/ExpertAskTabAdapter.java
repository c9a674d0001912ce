/*
 * Shows expert-question tabs as a RecyclerView list of text chips whose look follows each tab's
 * selected flag. It reads tabs from the list given at construction and caches the Context from the
 * first parent it inflates into. On a tap it hands the tapped tab to a listener set by the caller.
 * The adapter never changes the selected flag itself, so a new selection only shows once the data
 * changes and the rows are bound again.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.ExpertAskTab;
import com.caldalix.salesandmarket.data.holder.ExpertAskTabViewHolder;
import com.caldalix.salesandmarket.ui.HomeAskExpertFragment;

import java.util.List;

public class ExpertAskTabAdapter extends RecyclerView.Adapter<ExpertAskTabViewHolder> {

    private List<ExpertAskTab> mList;

    private Context mContext;

    /**
     * Optional; taps are ignored while it is null.
     */
    private HomeAskExpertFragment.OnExpertAskTabClickListener mOnExpertAskTabClickListener;

    public ExpertAskTabAdapter(List<ExpertAskTab> list) {
        mList = list;
    }

    public void setOnExpertAskTabClickListener(HomeAskExpertFragment.OnExpertAskTabClickListener onExpertAskTabClickListener) {
        mOnExpertAskTabClickListener = onExpertAskTabClickListener;
    }

    @Override
    public ExpertAskTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Context comes from the first parent only. It is reused for inflating and for the
        // drawables and colours in onBindViewHolder, which runs only after a holder has been
        // created.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new ExpertAskTabViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_expert_ask_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(ExpertAskTabViewHolder holder, int position) {
        ExpertAskTab bean = mList.get(position);
        // Selected tabs get a filled yellow background with white text. Others get a white
        // background with a yellow border and yellow text. Both branches set background and text
        // colour, so a recycled holder never keeps the previous tab's style.
        if (bean.isSelected()) {
            holder.txt.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_yellow_background_large_radius));
            holder.txt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            holder.txt.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_white_background_yellow_border));
            holder.txt.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
        }
        holder.txt.setText(bean.getText());
        // A new listener is set on every bind and replaces the one from the holder's previous
        // item, so the click always reports the tab bound now.
        holder.txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnExpertAskTabClickListener != null) {
                    mOnExpertAskTabClickListener.onExpertAskTabClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
