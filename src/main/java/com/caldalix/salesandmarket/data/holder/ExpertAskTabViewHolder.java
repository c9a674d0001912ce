/*
 * Holds a list row whose whole view is one TextView, cast directly from the item view.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class ExpertAskTabViewHolder extends RecyclerView.ViewHolder {

    public TextView txt;

    public ExpertAskTabViewHolder(View itemView) {
        super(itemView);

        txt = (TextView) itemView;
    }
}
