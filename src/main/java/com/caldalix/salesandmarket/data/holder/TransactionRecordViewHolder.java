/*
 * Caches the four TextViews of a transaction record row, found once by id so that each bind only
 * sets text.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class TransactionRecordViewHolder extends RecyclerView.ViewHolder{

    public TextView txtTypes;

    public TextView txtAmount;

    public TextView txtNo;

    public TextView txtTime;

    public TransactionRecordViewHolder(View itemView) {
        // Each lookup yields null if the layout lacks that id, which leaves that field null for
        // the adapter.
        super(itemView);
        txtTypes=(TextView) itemView.findViewById(R.id.txt_types);
        txtAmount=(TextView) itemView.findViewById(R.id.txt_amount);
        txtNo=(TextView) itemView.findViewById(R.id.txt_no);
        txtTime=(TextView) itemView.findViewById(R.id.txt_time);
    }
}
