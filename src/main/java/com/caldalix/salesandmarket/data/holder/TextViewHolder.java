/*
 * Wraps a RecyclerView row whose root view must itself be a TextView, exposed as txt for binding.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class TextViewHolder extends RecyclerView.ViewHolder {

    public TextView txt;

    public TextViewHolder(View itemView) {
        super(itemView);
        txt=(TextView) itemView;
    }
}
