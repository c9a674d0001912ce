/*
 * Finds the single text view with id txt inside the row once, so binding code can set its text
 * directly.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class Learn1ViewHolder extends RecyclerView.ViewHolder {

    public TextView txt;

    public Learn1ViewHolder(View itemView) {
        super(itemView);
        txt = (TextView) itemView.findViewById(R.id.txt);
    }
}
