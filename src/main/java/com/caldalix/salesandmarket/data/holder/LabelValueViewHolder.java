/*
 * Caches a row's ConstraintLayout root and its label and value text views once, for the holder
 * itself and for LabelValueArrowViewHolder, which inherits this constructor.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class LabelValueViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout container;
    public TextView txt;
    public TextView txtValue;

    public LabelValueViewHolder(View itemView) {
        super(itemView);
        // The root must be a ConstraintLayout or this cast throws; that rule also applies to rows
        // created through the subclass.
        container = (ConstraintLayout) itemView;
        txt = (TextView) itemView.findViewById(R.id.txt);
        txtValue = (TextView) itemView.findViewById(R.id.txt_value);
    }
}
