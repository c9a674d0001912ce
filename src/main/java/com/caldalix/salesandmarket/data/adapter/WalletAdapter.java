/*
 * Renders the wallet screen from Wallet beans using two view types chosen by getItemViewType. The
 * TYPE_CARD row shows the balance and a recharge button. Every other row is an arrow row whose tap
 * is routed by its title to the transaction, coupon or voucher activity. The Context is captured
 * in onCreateViewHolder and reused by the click handlers.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Wallet;
import com.caldalix.salesandmarket.data.holder.SettingArrowViewHolder;
import com.caldalix.salesandmarket.data.holder.WalletViewHolder;
import com.caldalix.salesandmarket.ui.MyCouponsActivity;
import com.caldalix.salesandmarket.ui.MyVouchersActivity;
import com.caldalix.salesandmarket.ui.RechargeActivity;
import com.caldalix.salesandmarket.ui.TransactionRecordsActivity;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Captured lazily from the parent on first view creation; the click handlers rely on it.
     */
    private Context mContext;
    private List<Wallet> mList;

    public WalletAdapter(List<Wallet> list) {
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // Only TYPE_CARD is matched; any other view type falls through to the arrow row.
        switch (viewType) {
            case Wallet.TYPE_CARD:
                return new WalletViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_wallet, parent, false));
        }
        return new SettingArrowViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_arrow, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Wallet bean = mList.get(position);
        if (holder instanceof SettingArrowViewHolder) {
            SettingArrowViewHolder viewHolder = (SettingArrowViewHolder) holder;
            final String title = bean.getTitle();
            viewHolder.txt.setText(title);

            viewHolder.constraint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routing needs an exact title match; titles not listed here make the row do
                    // nothing on tap.
                    switch (title) {
                        case "交易记录":
                            mContext.startActivity(new Intent(mContext, TransactionRecordsActivity.class));
                            break;
                        case "优惠券":
                            mContext.startActivity(new Intent(mContext, MyCouponsActivity.class));
                            break;
                        case "代金券":
                            mContext.startActivity(new Intent(mContext, MyVouchersActivity.class));
                            break;
                    }
                }
            });
        } else if (holder instanceof WalletViewHolder) {
            WalletViewHolder viewHolder = (WalletViewHolder) holder;
            // The amount is concatenated with "元", so an amount of 100 shows as "100元".
            viewHolder.txtAmount.setText(bean.getAmount() + "元");

            viewHolder.txtRecharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens recharge without passing any extras.
                    mContext.startActivity(new Intent(mContext, RechargeActivity.class));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Feeds the viewType used in onCreateViewHolder.
        return mList.get(position).getLayoutType();
    }
}
