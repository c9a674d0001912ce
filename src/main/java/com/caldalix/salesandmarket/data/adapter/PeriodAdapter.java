/*
 * Shows a list of Period items as checkbox rows and keeps each item's checked flag in step with
 * its checkbox. Each row is labelled with the period's id. A tap writes the new state into that
 * Period object itself, so the caller's list doubles as the selection state, and then passes the
 * row position to an optional listener. The adapter holds the list it is given rather than a copy,
 * so the caller must notify the adapter after changing that list.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Period;
import com.caldalix.salesandmarket.data.holder.CheckBoxViewHolder;
import com.caldalix.salesandmarket.util.myinterface.OnCartProductCheckedChangeListener;

import java.util.List;

public class PeriodAdapter extends RecyclerView.Adapter<CheckBoxViewHolder> {

    private List<Period> mList;
    /**
     * Taken lazily from the first parent view and reused to inflate every row.
     */
    private Context mContext;


    public PeriodAdapter(List<Period> list) {
        mList = list;
    }

    /**
     * Optional; when it is null, check changes still update the Period but nothing else is told.
     */
    private OnCartProductCheckedChangeListener mChangeListener;

    public void setChangeListener(OnCartProductCheckedChangeListener changeListener) {
        mChangeListener = changeListener;
    }

    @Override
    public CheckBoxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null)
            mContext = parent.getContext();
        return new CheckBoxViewHolder(LayoutInflater.
                from(mContext).inflate(R.layout.item_checkbox, parent, false));
    }

    @Override
    public void onBindViewHolder(final CheckBoxViewHolder holder, final int position) {

        final Period bean = mList.get(position);

        // The old row's listener is removed first, so showing this period's state does not
        // write it into the period the row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Appending an empty string turns the id into the label text.
        holder.checkBox.setText(bean.getId() + "");
        holder.checkBox.setChecked(bean.isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The bean is updated before the listener runs, so a listener that reads the list
                // already sees the new state.
                bean.setChecked(isChecked);
                if (mChangeListener != null) {
                    mChangeListener.onCheckedChanged(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


}
