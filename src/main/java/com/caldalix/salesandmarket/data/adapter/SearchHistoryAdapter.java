/*
 * Shows each SearchHistory title as a grey bubble and passes taps to an optional
 * OnKeywordClickListener registered through setOnKeywordClickListener.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.common.BaseAdapter;
import com.caldalix.salesandmarket.data.bean.SearchHistory;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter<SearchHistory> {

    public SearchHistoryAdapter(List<SearchHistory> list) {
            super(list);
        }

    /**
     * Receives the whole SearchHistory entry behind the tapped bubble, not just its text.
     */
    public interface OnKeywordClickListener {
        void onKeywordClick(SearchHistory searchHistory);
    }

    private OnKeywordClickListener mOnKeywordClickListener;

    public void setOnKeywordClickListener(OnKeywordClickListener onKeywordClickListener) {
        mOnKeywordClickListener = onKeywordClickListener;
    }
    
    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.common_item_bubble_grey;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SearchHistory bean = mList.get(position);
        // The inflated row root is cast straight to TextView, so the common_item_bubble_grey
        // layout must have a TextView as its root or binding throws ClassCastException.
        TextView txt = (TextView) holder.itemView;
        txt.setText(bean.title);
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time. A listener set after binding still gets
                // clicks, and with none set a tap does nothing.
                if (mOnKeywordClickListener != null) {
                    mOnKeywordClickListener.onKeywordClick(bean);
                }
            }
        });
    }
}
