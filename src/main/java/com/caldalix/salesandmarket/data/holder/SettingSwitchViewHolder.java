/*
 * Caches the views of a settings row: the ConstraintLayout root, its label txt and its Switch.
 * Each is looked up once so that binding doesn't search the tree again.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class SettingSwitchViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout constraint;

    public TextView txt;

    public Switch mSwitch;

    public SettingSwitchViewHolder(View itemView) {
        super(itemView);
        // The row's root must be a ConstraintLayout, or this cast throws.
        constraint=(ConstraintLayout) itemView;
        txt=(TextView) itemView.findViewById(R.id.txt);
        mSwitch=(Switch) itemView.findViewById(R.id.switch1);
    }
}
