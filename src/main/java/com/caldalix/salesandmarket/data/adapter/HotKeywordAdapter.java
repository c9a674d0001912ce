/*
 * Shows hot search keywords as grey bubbles on top of the shared BaseAdapter. A tapped keyword is
 * passed to an OnKeywordClickListener set by the caller.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.common.BaseAdapter;
import com.caldalix.salesandmarket.data.bean.HotKeyword;

import java.util.List;

public class HotKeywordAdapter extends BaseAdapter<HotKeyword> {

    private OnKeywordClickListener mOnKeywordClickListener;

    public HotKeywordAdapter(List<HotKeyword> list) {
        super(list);
    }

    public void setOnKeywordClickListener(OnKeywordClickListener onKeywordClickListener) {
        mOnKeywordClickListener = onKeywordClickListener;
    }

    @Override
    protected void setLayoutId() {
        // The root view of this layout has to be a TextView, because onBindViewHolder casts
        // itemView to TextView.
        mLayoutId = R.layout.common_item_bubble_grey;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so that the click handler created below captures the keyword bound at this
        // position.
        final HotKeyword bean = mList.get(position);
        TextView txt = (TextView) holder.itemView;
        txt.setText(bean.title);

        // A new handler is set on every bind, so recycled bubbles report their current keyword;
        // while no listener is set, taps have no effect.
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnKeywordClickListener != null) {
                    mOnKeywordClickListener.onKeywordClick(bean);
                }
            }
        });
    }

    public interface OnKeywordClickListener {
        /**
         * 搜索热词点击事件
         * @param keyword 关键词
         */
        void onKeywordClick(HotKeyword keyword);
    }
}
