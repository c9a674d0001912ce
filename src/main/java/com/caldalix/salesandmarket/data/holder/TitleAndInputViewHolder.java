/*
 * Caches a row's title TextView and its EditText, found by id under the row root, so an adapter
 * can set the label and read the typed input.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class TitleAndInputViewHolder extends RecyclerView.ViewHolder {

    public TextView txt;

    public EditText input;

    public TitleAndInputViewHolder(View itemView) {
        super(itemView);
        txt=(TextView) itemView.findViewById(R.id.txt);
        input=(EditText) itemView.findViewById(R.id.input);
    }
}
