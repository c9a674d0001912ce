/*
 * Caches the amount and tip text views of a list row so binding code can fill them without
 * searching the view again.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class DonateAmountViewHolder extends RecyclerView.ViewHolder {

    public TextView txtAmount;
    public TextView txtTip;

    public DonateAmountViewHolder(View itemView) {
        super(itemView);

        txtAmount = (TextView) itemView.findViewById(R.id.txt_amount);
        txtTip = (TextView) itemView.findViewById(R.id.txt_tip);
    }
}
