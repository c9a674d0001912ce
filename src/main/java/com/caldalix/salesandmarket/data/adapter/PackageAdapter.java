/*
 * Shows packages as selectable text chips, highlighted when a package's isSelected flag is true,
 * and forwards taps to an optional listener. Selection is only read here, so the click handler
 * must change isSelected and refresh the adapter for the highlight to move.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.common.BaseAdapter;
import com.caldalix.salesandmarket.data.bean.Package;

import java.util.List;

public class PackageAdapter extends BaseAdapter<Package> {

    private OnClickListener mOnClickListener;

    public PackageAdapter(List<Package> list) {
        super(list);
    }

    public List<Package> getList() {
        return mList;
    }

    public void setList(List<Package> list) {
        // Swaps the list reference without any notify call, so callers must notify the adapter
        // afterwards for rows to redraw.
        mList = list;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.item_package;
    }

    @Override
    public void onBindViewHolder(BaseAdapter.ViewHolder holder, int position) {
        final Package bean = mList.get(position);
        // The row layout's root view must be a TextView, or this cast throws ClassCastException.
        TextView textView = (TextView) holder.itemView;
        textView.setText(bean.title);
        if (bean.isSelected) {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            textView.setBackgroundResource(R.drawable.bg_orange_background_radius);
        } else {
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.grey_less_darker));
            textView.setBackgroundResource(R.drawable.bg_grey_background_radius);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped package itself is passed, not its position.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(bean);
                }
            }
        });
    }

    public interface OnClickListener {
        public void onClick(Package bean);
    }

}
