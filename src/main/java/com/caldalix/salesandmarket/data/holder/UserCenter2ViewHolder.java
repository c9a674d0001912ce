/*
 * Caches a row's ConstraintLayout root and two TextViews, img and txt, found by id beneath it.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class UserCenter2ViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout constraint;

    public TextView img;

    public TextView txt;

    public UserCenter2ViewHolder(View itemView) {
        super(itemView);
        // The cast requires the inflated row's root to be a ConstraintLayout; any other root
        // throws.
        constraint=(ConstraintLayout) itemView;
        img=(TextView) itemView.findViewById(R.id.img);
        txt=(TextView) itemView.findViewById(R.id.txt);
    }
}
