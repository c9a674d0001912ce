/*
 * Binds LessonDetail items to item_lesson_detail rows that show title, play count, date and
 * content. It also keeps the first view holder it creates so a caller can reach that row's views
 * through getViewHolder.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.LessonDetail;
import com.caldalix.salesandmarket.data.holder.LessonDetailViewHolder;
import com.caldalix.salesandmarket.util.StringUtil;

import java.util.List;

public class LessonDetailAdapter extends RecyclerView.Adapter<LessonDetailViewHolder> {

    private Context mContext;
    private List<LessonDetail> mList;
    /**
     * First holder this adapter created. It stays set even after RecyclerView reuses it for
     * another position, and it is null before any row has been created.
     */
    private LessonDetailViewHolder mViewHolder;

    public LessonDetailAdapter(List<LessonDetail> list) {
        this.mList = list;
    }

    public LessonDetailViewHolder getViewHolder() {
        return mViewHolder;
    }

    @Override
    public LessonDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context comes from the first parent and is reused to inflate every later row.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        LessonDetailViewHolder viewHolder = new LessonDetailViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_lesson_detail, parent, false));
        if (mViewHolder == null) {
            mViewHolder = viewHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LessonDetailViewHolder holder, int position) {
        LessonDetail bean = mList.get(position);
        holder.txtTitle.setText(bean.getTitle());
        // The play count gets a fixed text suffix appended after it.
        holder.txtPlays.setText(bean.getPlays() + "次播放");
        holder.txtDate.setText(bean.getDate());
        // The content goes through StringUtil.setWebViewContent instead of a plain setText.
        StringUtil.setWebViewContent(holder.txtContent, bean.getContent());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
