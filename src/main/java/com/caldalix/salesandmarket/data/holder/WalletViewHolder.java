/*
 * Caches a wallet row's amount and recharge TextViews, found once by id under the row root so that
 * binding only sets text.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class WalletViewHolder extends RecyclerView.ViewHolder{

    public TextView txtAmount;

    public TextView txtRecharge;

    public TextView txtAnswer;

    public TextView txtTime;

    public WalletViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id absent from the inflated layout.
        txtAmount=(TextView) itemView.findViewById(R.id.txt_amount);
        txtRecharge=(TextView) itemView.findViewById(R.id.txt_recharge);
    }
}
