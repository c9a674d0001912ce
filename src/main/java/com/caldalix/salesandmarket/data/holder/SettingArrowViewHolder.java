/*
 * Caches a settings row's ConstraintLayout root, kept in the field named constraint, and its text
 * view with id txt. A root of any other type makes the cast throw.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class SettingArrowViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout constraint;
    public TextView txt;

    public SettingArrowViewHolder(View itemView) {
        super(itemView);
        constraint = (ConstraintLayout) itemView;
        txt = (TextView) itemView.findViewById(R.id.txt);
    }
}
