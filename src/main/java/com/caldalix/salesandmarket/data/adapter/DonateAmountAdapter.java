/*
 * Lays out donation amount choices as tappable chips and hands the tapped DonateAmount to a
 * listener type declared in DonateActivity. The selected look comes from each bean's isSelected
 * flag. This adapter only reads that flag and never changes it, so the selection is updated
 * outside it, followed by a refresh. The Context used for drawables and colours is taken in
 * onCreateViewHolder, before any bind.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.DonateAmount;
import com.caldalix.salesandmarket.data.holder.DonateAmountViewHolder;
import com.caldalix.salesandmarket.ui.DonateActivity;

import java.text.DecimalFormat;
import java.util.List;

public class DonateAmountAdapter extends RecyclerView.Adapter<DonateAmountViewHolder> {

    private Context mContext;
    private List<DonateAmount> mList;
    private DonateActivity.OnDonateAmountClickListener mOnDonateAmountClickListener;

    public DonateAmountAdapter(List<DonateAmount> list) {
        mList = list;
    }

    public void setOnDonateAmountClickListener(DonateActivity.OnDonateAmountClickListener onDonateAmountClickListener) {
        mOnDonateAmountClickListener = onDonateAmountClickListener;
    }

    @Override
    public DonateAmountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new DonateAmountViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_donate_amount, parent, false));
    }

    @Override
    public void onBindViewHolder(DonateAmountViewHolder holder, int position) {
        final DonateAmount bean = mList.get(position);
        double amount = bean.getAmount();
        // The "0" pattern rounds a positive amount to a whole number, so 10.0 shows as ￥10. Zero
        // or a negative amount shows the any-amount label and reveals the tip text instead.
        if (amount > 0) {
            holder.txtAmount.setText("￥" + new DecimalFormat("0").format(amount));
            holder.txtTip.setVisibility(View.INVISIBLE);
        }
        else {
            holder.txtAmount.setText("任意赏");
            holder.txtTip.setVisibility(View.VISIBLE);
        }

        // Background and text colour are set in both branches so recycled chips don't keep another
        // row's look. A selected chip is filled orange with white text; an unselected one is white
        // with an orange border and orange text.
        if (bean.isSelected()) {
            holder.txtAmount.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_orange_background_radius));
            holder.txtAmount.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
        else {
            holder.txtAmount.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_white_background_orange_border));
            holder.txtAmount.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
        }

        holder.txtAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing instead of throwing.
                if (mOnDonateAmountClickListener != null) {
                    mOnDonateAmountClickListener.onDonateAmountClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
