/*
 * Shows writer detail records as item_writer_detail_info rows, each with five labelled lines:
 * nickname, gender, education, industry and summary. The Context comes from the first parent in
 * onCreateViewHolder and is used for inflation. The list reference passed to the constructor
 * determines the item count.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.WriterDetailInfo;
import com.caldalix.salesandmarket.data.holder.WriterDetailInfoViewHolder;

import java.util.List;

/**
 * 作家详情adapter
 */

public class WriterDetailInfoAdapter extends RecyclerView.Adapter<WriterDetailInfoViewHolder> {

    private Context mContext;
    private List<WriterDetailInfo> mList;

    public WriterDetailInfoAdapter(List<WriterDetailInfo> list) {
        mList = list;
    }

    @Override
    public WriterDetailInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new WriterDetailInfoViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_writer_detail_info, parent, false));
    }

    @Override
    public void onBindViewHolder(WriterDetailInfoViewHolder holder, int position) {
        final WriterDetailInfo bean = mList.get(position);

        // Each value is appended to a fixed Chinese label followed by " : ".
        holder.txtNickname.setText("昵称 : " + bean.getNickname());
        holder.txtGender.setText("性别 : " + bean.getGender());
        holder.txtEducation.setText("学历 : " + bean.getEducation());
        holder.txtIndustry.setText("行业 : " + bean.getIndustry());
        holder.txtSummary.setText("简介 : " + bean.getSummary());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
