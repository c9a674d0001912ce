/*
 * Lists payment methods, each with a brand icon, a title and a check mark, coloured by whether the
 * method is checked, and forwards taps on a row to an optional listener. Which method is checked
 * comes entirely from each Payment's isChecked, so the click handler must update those flags and
 * refresh the adapter. The context is captured in onCreateViewHolder and used for colours when
 * binding.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Payment;
import com.caldalix.salesandmarket.data.holder.PaymentViewHolder;
import com.caldalix.salesandmarket.util.myinterface.OnPaymentClickListener;

import java.text.DecimalFormat;
import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentViewHolder> {

    private Context mContext;
    private List<Payment> mList;
    private OnPaymentClickListener mOnPaymentClickListener;

    public PaymentAdapter(List<Payment> list) {
        // Held by reference, and size() is called on it, so it must be non-null.
        mList = list;
    }

    public void setOnPaymentClickListener(OnPaymentClickListener onPaymentClickListener) {
        mOnPaymentClickListener = onPaymentClickListener;
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new PaymentViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_payment, parent, false));
    }

    @Override
    public void onBindViewHolder(PaymentViewHolder holder, int position) {
        final Payment bean = mList.get(position);
        // 1: balance, 2: WeChat, 3: Alipay
        switch (bean.getPaymentType()) {
            case 1:
                // The braced token is set as the icon view's text. When checked, the icon takes
                // yellow here, or the WeChat green or Alipay blue below; when unchecked it takes
                // grey_dark.
                holder.icon.setText("{icon-balance-payment}");
                if (bean.isChecked()) {
                    holder.icon.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
                } else {
                    holder.icon.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                }
                // Balance shows the available amount with two decimals, so a title of Balance and
                // an amount of 12.5 read Balance(￥12.50可用). DecimalFormat rounds half-even by
                // default.
                holder.txt.setText(bean.getTitle() + "(￥" + new DecimalFormat("0.00").format(bean.getAmount()) + "可用)");
                break;
            case 2:
                holder.icon.setText("{icon-weixin-payment}");
                if (bean.isChecked()) {
                    holder.icon.setTextColor(ContextCompat.getColor(mContext, R.color.green_wechat));
                } else {
                    holder.icon.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                }
                holder.txt.setText(bean.getTitle());
                break;
            case 3:
                holder.icon.setText("{icon-alipay}");
                if (bean.isChecked()) {
                    holder.icon.setTextColor(ContextCompat.getColor(mContext, R.color.blue_alipay));
                } else {
                    holder.icon.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
                }
                holder.txt.setText(bean.getTitle());
                break;
        }
        // The check mark depends only on isChecked, not on the payment type.
        if (bean.isChecked()) {
            holder.iconCheck.setText("{icon-checked}");
            holder.iconCheck.setTextColor(ContextCompat.getColor(mContext, R.color.yellow));
        } else {
            holder.iconCheck.setText("{icon-unchecked}");
            holder.iconCheck.setTextColor(ContextCompat.getColor(mContext, R.color.grey_dark));
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPaymentClickListener != null) {
                    mOnPaymentClickListener.onPaymentClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
