/*
 * Shows listening periodicals as cover-and-title tiles, using the shared PlateViewHolder and
 * item_magazine layout. Covers load through Glide, with a magazine placeholder shown until the
 * image arrives, and tapping a tile opens CourseDetailActivity for that periodical's id.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.ListeningPeriodical;
import com.caldalix.salesandmarket.data.holder.PlateViewHolder;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;

import java.util.List;

public class ListeningPeriodicalAdapter extends RecyclerView.Adapter<PlateViewHolder> {

    private List<ListeningPeriodical> mList;
    private Context mContext;
    private RequestOptions mRequestOptions;

    public ListeningPeriodicalAdapter(List<ListeningPeriodical> list) {
        this.mList = list;
        // Built once and applied to every cover load, so each tile shows the same placeholder
        // while loading.
        mRequestOptions = new RequestOptions().placeholder(R.drawable.magazine_default);
    }

    @Override
    public PlateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context comes from the first parent and is reused for Glide and for starting the detail
        // activity.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new PlateViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_magazine, parent, false));
    }

    @Override
    public void onBindViewHolder(PlateViewHolder holder, int position) {

        final ListeningPeriodical bean = mList.get(position);

        // Reads the bean's public fields directly instead of going through getters.
        holder.txt.setText(bean.title);
        Glide.with(mContext).load(bean.imgUrl).apply(mRequestOptions).into(holder.img);
        // The listener is set on every bind so a recycled tile opens the periodical now bound to
        // it, not an earlier one.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CourseDetailActivity.class);
                // Only the id is passed, under product_id, the same key the other adapters here
                // use when opening detail screens.
                intent.putExtra("product_id", bean.id);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
