/*
 * Caches the row as container along with its image and text children, found once at construction,
 * so an adapter can set the icon, label and click listener without repeated lookups.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

/**
 * Image-above-text tile (item_plate, item_magazine); the whole row is the click target.
 */
public class PlateViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public ImageView img;
    public TextView txt;

    public PlateViewHolder(View itemView) {
        super(itemView);
        container = itemView;
        img = (ImageView) itemView.findViewById(R.id.img);
        txt = (TextView) itemView.findViewById(R.id.txt);
    }
}
