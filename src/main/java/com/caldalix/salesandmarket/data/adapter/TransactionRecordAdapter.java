/*
 * Binds transaction rows. It picks the label text, the sign of the amount and its color from the
 * record's type, pay status and profit flag, then fills in the record number and time. The context
 * comes from the first parent view in onCreateViewHolder and is reused for colors.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.TransactionRecord;
import com.caldalix.salesandmarket.data.holder.TransactionRecordViewHolder;

import java.util.List;

/**
 * 交易记录适配器
 */

public class TransactionRecordAdapter extends RecyclerView.Adapter<TransactionRecordViewHolder> {

    private Context mContext;
    private List<TransactionRecord> mList;

    public TransactionRecordAdapter(List<TransactionRecord> list) {
        this.mList = list;
    }

    @Override
    public TransactionRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }

        return new TransactionRecordViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_transaction_record, parent, false));
    }

    @Override
    public void onBindViewHolder(TransactionRecordViewHolder holder, int position) {
        TransactionRecord bean = mList.get(position);

        String types = bean.getTypes();

        // An iosType of 1 puts a fixed prefix before the label; any other value adds nothing.
        String iosTypeStr = "";
        if (bean.getIosType() == 1) {
            iosTypeStr = "开元";
        }

        // Records of the 充值 type depend on pay status. A status of 0 appends 失败 to the label and
        // shows an unsigned amount in grey; any other status shows a plus sign in orange. For
        // example, type 充值 with status 0 and amount 50 gives the label 充值失败 and the amount text
        // 50.
        if ("充值".equals(types)) {
            if (bean.getPayStatus() == 0) {
                holder.txtTypes.setText(iosTypeStr + bean.getTypes() + "失败");
                holder.txtAmount.setText("" + bean.getAmount());
                holder.txtAmount.setTextColor(ContextCompat.getColor(mContext, R.color.grey_less_darker));
            } else {
                holder.txtTypes.setText(iosTypeStr + bean.getTypes());
                holder.txtAmount.setText("+ " + bean.getAmount());
                holder.txtAmount.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
            }
        } else {
            // All other types are signed by isProfit: true shows a plus sign in orange, and false
            // shows a minus sign in green. For example, amount 20 with isProfit false shows "-
            // 20".
            if (bean.isProfit()) {
                holder.txtTypes.setText(iosTypeStr + bean.getTypes());
                holder.txtAmount.setText("+ " + bean.getAmount());
                holder.txtAmount.setTextColor(ContextCompat.getColor(mContext, R.color.orange));
            } else {
                holder.txtTypes.setText(iosTypeStr + bean.getTypes());
                holder.txtAmount.setText("- " + bean.getAmount());
                holder.txtAmount.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            }
        }

        holder.txtNo.setText(bean.getNo());
        holder.txtTime.setText(bean.getTime());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
