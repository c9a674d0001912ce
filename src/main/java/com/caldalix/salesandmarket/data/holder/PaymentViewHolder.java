/*
 * Caches a payment option row: the ConstraintLayout root, a leading icon, a label and a check
 * icon. Both icons must be IconTextViews.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;

public class PaymentViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout container;
    public IconTextView icon;
    public TextView txt;
    public IconTextView iconCheck;

    public PaymentViewHolder(View itemView) {
        super(itemView);

        // The root view must be a ConstraintLayout or this cast throws.
        container = (ConstraintLayout) itemView;
        icon = (IconTextView) itemView.findViewById(R.id.icon);
        txt = (TextView) itemView.findViewById(R.id.txt);
        iconCheck = (IconTextView) itemView.findViewById(R.id.icon_check);
    }
}
