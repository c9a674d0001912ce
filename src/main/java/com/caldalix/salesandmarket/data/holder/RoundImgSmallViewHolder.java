/*
 * Holds a list row whose whole view is one CircleImageView; any other root type makes the cast
 * throw.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.hdodenhof.circleimageview.CircleImageView;

public class RoundImgSmallViewHolder extends RecyclerView.ViewHolder {
    public CircleImageView img;

    public RoundImgSmallViewHolder(View itemView) {
        super(itemView);
        img = (CircleImageView) itemView;
    }
}
