/*
 * Binds one card per month with its outcome and income totals and a nested vertical list of that
 * month's transactions. Each bind shows the transactions through a new TransactionRecordAdapter.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.TransactionRecordMonth;

import java.text.DecimalFormat;

public class TransactionRecordMonthAdapter2 extends BaseQuickAdapter<TransactionRecordMonth, BaseViewHolder> {

    public TransactionRecordMonthAdapter2() {
        super(R.layout.item_transaction_record_month, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, TransactionRecordMonth item) {

        helper.setText(R.id.txt_month, item.getMonth());

        // The 0.00 pattern always gives two decimals: 1234.5 becomes 1234.50, and 0 becomes 0.00.
        helper.setText(R.id.txt_outcome, "支出 : ￥" + new DecimalFormat("0.00").format(item.getOutcome()));
        helper.setText(R.id.txt_income, "收入 : ￥" + new DecimalFormat("0.00").format(item.getIncome()));

        RecyclerView recyclerView = helper.getView(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // A recycled row keeps its RecyclerView, so the divider is stored as a tag and added only
        // once; without this check, every rebind would stack another divider.
        if (recyclerView.getTag(R.id.recycler) == null) {
            DividerItemDecoration decoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
            decoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.recycler_separator));
            recyclerView.addItemDecoration(decoration);
            recyclerView.setTag(R.id.recycler, decoration);
        }

        // A new inner adapter on every bind makes the nested list show the bound month's records
        // rather than those of the row's previous month.
        TransactionRecordAdapter adapter = new TransactionRecordAdapter(item.getList());
        recyclerView.setAdapter(adapter);
    }
}
