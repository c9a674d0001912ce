/*
 * Lists Voucher items, each showing its title and type joined by a full-width comma, its end date,
 * and a check icon shown only for checked vouchers. The adapter attaches no click handling;
 * checked state comes from the beans alone.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Voucher;

import java.util.List;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.ViewHolder> {
    /**
     * Captured lazily from the parent on first view creation.
     */
    private Context mContext;
    private List<Voucher> mList;

    public VoucherAdapter(List<Voucher> list) {
        mList = list;
    }

    @Override
    public VoucherAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }

        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_voucher, parent, false));
    }

    @Override
    public void onBindViewHolder(VoucherAdapter.ViewHolder holder, int position) {
        Voucher bean = mList.get(position);
        // A title "A" with type "B" shows as "A，B".
        holder.txt.setText(bean.getTitle() + "，" + bean.getType());
        holder.txtDate.setText(bean.getEndDate());
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // the checked state changes.
        holder.icon.setVisibility(bean.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView txt;
        TextView txtDate;
        IconTextView icon;

        public ViewHolder(View itemView) {
            super(itemView);
            // The layout's root view must be a ConstraintLayout, or this cast throws
            // ClassCastException.
            container = (ConstraintLayout) itemView;
            txt = itemView.findViewById(R.id.txt);
            txtDate = itemView.findViewById(R.id.txt_date);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
