/*
 * Caches a course row's views: the ConstraintLayout root, a RoundedImageView img and four
 * TextViews, each looked up once by id.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caldalix.salesandmarket.R;

public class WriterCourseViewHolder extends RecyclerView.ViewHolder{
    public ConstraintLayout container;

    public RoundedImageView img;

    public TextView txtTitle;

    public TextView txtFollowers;

    public TextView txtPlays;

    public TextView txtUpdate;
    public WriterCourseViewHolder(View itemView) {
        super(itemView);
        // Casting the root itself requires the row layout's top element to be a ConstraintLayout.
        container=(ConstraintLayout) itemView;
        // RoundedImageView draws its image with rounded corners; R.id.img must use that class.
        img=(RoundedImageView) itemView.findViewById(R.id.img);
        txtTitle=(TextView) itemView.findViewById(R.id.txt_title);
        txtFollowers=(TextView) itemView.findViewById(R.id.txt_followers);
        txtPlays=(TextView) itemView.findViewById(R.id.txt_plays);
        txtUpdate=(TextView) itemView.findViewById(R.id.txt_update);
    }
}
