/*
 * Holds a list row whose whole view is one CheckBox, cast directly from the item view.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

public class CheckBoxViewHolder extends RecyclerView.ViewHolder {
    public CheckBox checkBox;

    public CheckBoxViewHolder(View itemView) {
        super(itemView);
        checkBox = (CheckBox) itemView;
    }
}
