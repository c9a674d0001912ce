/*
 * Lists addresses to pick from, showing name, phone and address on each row, and reports the
 * tapped entry to the listener set through setListener. The context is taken from the parent in
 * onCreateViewHolder and reused in onBindViewHolder to look up the highlight colour. Binding
 * therefore relies on a holder having been created first, which RecyclerView does before binding
 * it.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.SelectAddress;
import com.caldalix.salesandmarket.ui.SelectAddressActivity;

import java.util.List;

public class SelectAddressAdapter extends RecyclerView.Adapter<SelectAddressAdapter.ViewHolder>{

    /**
     * Holds the caller's list by reference, so changes the caller makes show up once the adapter
     * is notified.
     */
    private List<SelectAddress> mList;
    private SelectAddressActivity.OnAddressSelectListener mListener;
    private Context mContext;

    public SelectAddressAdapter(List<SelectAddress> list) {
        mList = list;
    }

    @Override
    public SelectAddressAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is cached from the first parent and reused for every later inflate and
        // colour lookup.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_address_select, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectAddressAdapter.ViewHolder holder, int position) {
        final SelectAddress entity = mList.get(position);

        holder.textName.setText(entity.getName());
        holder.textPhone.setText(entity.getPhone());
        if (entity.isDefault()) {
            // The prefix "[默认地址]" is six characters long, so the span from 0 to 6 colours exactly
            // that prefix orange and leaves the address text in its normal colour.
            SpannableStringBuilder style = new SpannableStringBuilder("[默认地址]" + entity.getAddress());
            style.setSpan(
                    new ForegroundColorSpan(
                            mContext.getResources().getColor(R.color.orange)),
                            0,
                            6,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            holder.textAddress.setText(style);
        } else {
            // Setting plain text here also drops any coloured span left on a recycled row that
            // last showed a default address.
            holder.textAddress.setText(entity.getAddress());
        }

        // entity is final, so each click listener captures the address of its own row. With no
        // listener set, a tap does nothing.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onAddressSelect(entity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setListener(SelectAddressActivity.OnAddressSelectListener listener) {
        mListener = listener;
    }


    /**
     * Looks up the row's views once per holder. The root of item_address_select must be a
     * RelativeLayout for the container cast to succeed.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView textName;
        TextView textPhone;
        TextView textAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView;
            textName =  itemView.findViewById(R.id.text_name);
            textPhone = itemView.findViewById(R.id.text_phone);
            textAddress = itemView.findViewById(R.id.text_address);
        }
    }
}
