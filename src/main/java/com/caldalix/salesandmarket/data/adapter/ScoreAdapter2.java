/*
 * Renders one block per ScoreMonth. Each block has header texts for the month, expenditure and
 * income, plus a nested vertical list of that month's scores drawn by ScoreAdapter.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.ScoreMonth;

public class ScoreAdapter2 extends BaseQuickAdapter<ScoreMonth, BaseViewHolder> {

    public ScoreAdapter2() {
        // Passes null as the initial data list, so the adapter starts empty.
        super(R.layout.item_score_month, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScoreMonth item) {
        // Income goes through Math.abs, so a stored -30 is shown as 30, while expenditure is shown
        // as stored.
        helper .setText(R.id.txtMonth, item.getMonth())
                .setText(R.id.txtExpend, "支出：" + item.getExpend())
                .setText(R.id.txtIncome, "收入：" + Math.abs(item.getIncome()));
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        // A new layout manager and a new ScoreAdapter are made on every bind, so a recycled block
        // always lists the current month's scores.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(new ScoreAdapter(item.getScoreList()));
    }
}
