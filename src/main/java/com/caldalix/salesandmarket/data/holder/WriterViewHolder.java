/*
 * Caches a writer list row: the ConstraintLayout root, a CircleImageView img clipped to a circle,
 * and the name and summary TextViews, each found once by id.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class WriterViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout container;

    public CircleImageView img;

    public TextView txtName;

    public TextView txtSummary;

    public WriterViewHolder(View itemView) {
        super(itemView);
        // Unlike the children, which are found by id, the root is cast directly, so the row
        // layout's root must be a ConstraintLayout.
        container=(ConstraintLayout) itemView;
        img=(CircleImageView) itemView.findViewById(R.id.img);
        txtName=(TextView)itemView.findViewById(R.id.txt_name);
        txtSummary=(TextView)itemView.findViewById(R.id.txt_summary);
    }
}
