/*
 * Caches the ten child views of a lesson row: root container, round image, title, plays, time, try
 * label, detail icon, comment, download icon and finished label. Lookups run once when the holder
 * is built.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class LessonViewHolder extends RecyclerView.ViewHolder {
    public ConstraintLayout container;
    public CircleImageView img;
    public TextView txtTitle;
    public TextView txtPlays;
    public TextView txtTime;
    public TextView txtTry;
    public IconTextView iconDetail;
    public TextView txtComment;
    public IconTextView iconDownload;
    public TextView txtFinished;

    public LessonViewHolder(View itemView) {
        super(itemView);

        // The root must be a ConstraintLayout, and the icon_detail and icon_download views must be
        // Iconify IconTextViews, or the matching cast throws.
        container = (ConstraintLayout) itemView;
        img = (CircleImageView) itemView.findViewById(R.id.img);
        txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
        txtPlays = (TextView) itemView.findViewById(R.id.txt_plays);
        txtTime = (TextView) itemView.findViewById(R.id.txt_time);
        txtTry = (TextView) itemView.findViewById(R.id.txt_try);
        iconDetail = (IconTextView) itemView.findViewById(R.id.icon_detail);
        txtComment = (TextView) itemView.findViewById(R.id.txt_comment);
        iconDownload = (IconTextView) itemView.findViewById(R.id.icon_download);
        txtFinished = (TextView) itemView.findViewById(R.id.txt_finished);
    }
}
