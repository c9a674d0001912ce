package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

/**
 * User-centre entry with a picture icon (item_user_center_1). Unlike UserCenter2ViewHolder, the
 * view with id img is an ImageView.
 */
public class UserCenter1ViewHolder extends RecyclerView.ViewHolder {

    public View constraint;
    public ImageView img;
    public TextView txt;

    public UserCenter1ViewHolder(View itemView) {
        super(itemView);
        constraint = itemView;
        img = (ImageView) itemView.findViewById(R.id.img);
        txt = (TextView) itemView.findViewById(R.id.txt);
    }
}
