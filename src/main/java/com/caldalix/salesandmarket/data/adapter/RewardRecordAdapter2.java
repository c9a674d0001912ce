/*
 * Lists reward records, one row per record, showing the giver's avatar, amount, name, time and
 * comment. Each row is filled directly from the record's getters, and a placeholder is shown until
 * each avatar loads.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.RewardRecord;

public class RewardRecordAdapter2 extends BaseQuickAdapter<RewardRecord, BaseViewHolder> {

    private RequestOptions mRequestOptions;

    public RewardRecordAdapter2() {
        super(R.layout.item_reward_record, null);
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.teacher_default);
    }

    @Override
    protected void convert(BaseViewHolder helper, RewardRecord item) {
        Glide.with(mContext)
                .load(item.getSrc())
                .apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.img));
        // A fixed currency suffix is appended to the amount; for example, 5 is shown as 5 followed
        // by the suffix.
        helper.setText(R.id.txt_amount, item.getAmount() + "元");
        helper.setText(R.id.txt_name, item.getName());
        helper.setText(R.id.txt_time, item.getTime());
        helper.setText(R.id.txt_comment, item.getComment());
    }
}
