/*
 * Wraps a row whose root is a TextView and adds a way to click it from code.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class StreamingPlaybackViewHolder extends RecyclerView.ViewHolder {

    public TextView txt;

    public StreamingPlaybackViewHolder(View itemView) {
        super(itemView);
        txt=(TextView)itemView;
    }

    /**
     * Runs the same listener a tap would, so a selection can be triggered from code.
     */
    public void autoClick() {
        txt.performClick();
    }
}
