package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

/**
 * Text-only course row (item_white_horse): title and teacher name; the whole row is the click
 * target.
 */
public class WhiteHorseViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public TextView txtTitle;
    public TextView txtName;

    public WhiteHorseViewHolder(View itemView) {
        super(itemView);
        container = itemView;
        txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
        txtName = (TextView) itemView.findViewById(R.id.txt_name);
    }
}
