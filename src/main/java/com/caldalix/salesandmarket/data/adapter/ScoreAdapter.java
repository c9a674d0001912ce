/*
 * Shows each Score from the constructor's list as an item_score row with its title, time and
 * amount. The amount's colour and sign depend on the score type. The layout id is supplied through
 * setLayoutId.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.common.BaseAdapter;
import com.caldalix.salesandmarket.data.bean.Score;

import java.util.List;

public class ScoreAdapter extends BaseAdapter<Score> {

    public ScoreAdapter(List<Score> list) {
        super(list);
    }
    
    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.item_score;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Score bean = mList.get(position);
        View itemView = holder.itemView;
        TextView txtTitle = itemView.findViewById(R.id.txtTitle);
        TextView txtTime = itemView.findViewById(R.id.txtTime);
        TextView txtScore = itemView.findViewById(R.id.txtScore);
        txtTitle.setText(bean.getTitle());
        txtTime.setText(bean.getTime());
        // EXPEND rows show the amount as stored, in green, with nothing added. Every other type is
        // red and gets a "+" prefix, so an amount of 5 reads "+5".
        if (bean.getScoreType() == Score.ScoreType.EXPEND){
            txtScore.setTextColor(Color.parseColor("#66CC33"));
            txtScore.setText(String.valueOf(bean.getAmount()));
        } else {
            txtScore.setTextColor(Color.parseColor("#EA5529"));
            txtScore.setText("+" + bean.getAmount());
        }
    }
}
