/*
 * Caches the root container, image and eight text views of an order product row so binding code
 * can fill them without more lookups.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class OrderProductViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout container;
    public ImageView img;
    public TextView txtTitle;
    public TextView txtPrice;
    public TextView txtOriginalPrice;
    public TextView txtCount;
    public TextView txtVersion;
    public TextView txtTerm;
    public TextView txtType;
    public TextView txtGiveToFriend;

    public OrderProductViewHolder(View itemView) {
        super(itemView);

        // The row's root view itself must be a ConstraintLayout, or this cast throws while the
        // holder is being built.
        container = (ConstraintLayout) itemView;
        img = (ImageView) itemView.findViewById(R.id.img);
        txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
        txtPrice = (TextView) itemView.findViewById(R.id.txt_price);
        txtOriginalPrice = (TextView) itemView.findViewById(R.id.txt_original_price);
        txtCount = (TextView) itemView.findViewById(R.id.txt_count);
        txtVersion = (TextView) itemView.findViewById(R.id.txt_version);
        txtTerm = (TextView) itemView.findViewById(R.id.txt_term);
        txtType = (TextView) itemView.findViewById(R.id.txt_type);
        // The lookup uses the id txtGiveToFriend, so the layout must declare exactly that id;
        // otherwise this field is null.
        txtGiveToFriend = (TextView) itemView.findViewById(R.id.txtGiveToFriend);
    }
}
