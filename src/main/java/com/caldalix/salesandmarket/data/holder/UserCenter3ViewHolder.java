/*
 * Caches a row's ConstraintLayout root, an Iconify IconTextView img and a TextView txt, each found
 * once by id.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;

public class UserCenter3ViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout constraint;

    public IconTextView img;

    public TextView txt;

    public UserCenter3ViewHolder(View itemView) {
        super(itemView);
        constraint=(ConstraintLayout) itemView;
        // Casting to IconTextView means the layout must declare that widget for R.id.img, not a
        // plain TextView.
        img=(IconTextView) itemView.findViewById(R.id.img);
        txt=(TextView) itemView.findViewById(R.id.txt);
    }
}
