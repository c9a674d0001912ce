/*
 * Caches a row's ConstraintLayout root, its label txt and its value txtValue, each looked up once
 * by id.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class UserInfoTextViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout constraint;

    public TextView txtValue;

    public TextView txt;

    public UserInfoTextViewHolder(View itemView) {
        super(itemView);
        // The root itself is cast, so the row layout's top element must be a ConstraintLayout.
        constraint=(ConstraintLayout) itemView;
        txt=(TextView) itemView.findViewById(R.id.txt);
        txtValue=(TextView) itemView.findViewById(R.id.txt_value);
    }
}
