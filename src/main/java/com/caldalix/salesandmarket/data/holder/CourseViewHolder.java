/*
 * Caches the views of a list row: the root container, a round image and five text fields. Lookups
 * run once per holder, and binding code sets their contents.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class CourseViewHolder extends RecyclerView.ViewHolder {
    public ConstraintLayout container;
    public CircleImageView img;
    public TextView txtTitle;
    public TextView txtName;
    public TextView txtPrice;
    public TextView txtOriginalPrice;
    public TextView txtSummary;

    public CourseViewHolder(View itemView) {
        super(itemView);
        // The root must be a ConstraintLayout, and the view with id img must be a CircleImageView,
        // or the matching cast throws when the holder is built.
        container = (ConstraintLayout) itemView;
        img = (CircleImageView) itemView.findViewById(R.id.img);
        txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
        txtName = (TextView) itemView.findViewById(R.id.txt_name);
        txtPrice = (TextView) itemView.findViewById(R.id.txt_price);
        txtOriginalPrice = (TextView) itemView.findViewById(R.id.txt_original_price);
        txtSummary = (TextView) itemView.findViewById(R.id.txt_summary);
    }
}
