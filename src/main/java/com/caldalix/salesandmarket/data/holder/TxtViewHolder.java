/*
 * Holds a RecyclerView row whose root view is cast to TextView and exposed as txt; any other root
 * type throws when the holder is created.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class TxtViewHolder extends RecyclerView.ViewHolder {

    public TextView txt;

    public TxtViewHolder(View itemView) {
        super(itemView);
        txt=(TextView)itemView;
    }
}
