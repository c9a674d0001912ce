/*
 * Caches a row's status text and its ToggleButton, which is found by the id toggle1.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.caldalix.salesandmarket.R;

public class LessonToggleViewHolder extends RecyclerView.ViewHolder {

    public TextView txtStatus;
    public ToggleButton toggle;

    public LessonToggleViewHolder(View itemView) {
        super(itemView);

        txtStatus = (TextView) itemView.findViewById(R.id.txt_status);
        toggle = (ToggleButton) itemView.findViewById(R.id.toggle1);
    }
}
