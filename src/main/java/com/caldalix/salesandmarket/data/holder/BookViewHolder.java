/*
 * Caches the views of a list row whose root is the container and which holds an image and four
 * text fields, so the lookups run once per holder.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class BookViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout container;
    public ImageView img;
    public TextView txtSummary;
    public TextView txtPeople;
    public TextView txtPrice;
    public TextView txtTitle;

    public BookViewHolder(View itemView) {
        super(itemView);

        // The row's root view must itself be a ConstraintLayout, or this cast throws
        // ClassCastException while the holder is being built.
        container = (ConstraintLayout) itemView;
        img = (ImageView) itemView.findViewById(R.id.img);
        txtSummary = (TextView) itemView.findViewById(R.id.txt_summary);
        txtPeople = (TextView) itemView.findViewById(R.id.txt_people);
        txtPrice = (TextView) itemView.findViewById(R.id.txt_price);
        txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
    }
}
