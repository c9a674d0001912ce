/*
 * Lists WhiteHorse course entries with their title and name, and opens CourseDetailActivity for
 * the tapped entry. The list passed in is used as is. The Context cached from the first parent is
 * used both to inflate rows and to start the activity.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.WhiteHorse;
import com.caldalix.salesandmarket.data.holder.WhiteHorseViewHolder;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;

import java.util.List;

public class FastCourseAdapter extends RecyclerView.Adapter<WhiteHorseViewHolder> {
    private List<WhiteHorse> mList;
    private Context mContext;

    public FastCourseAdapter(List<WhiteHorse> list) {
        mList = list;
    }

    @Override
    public WhiteHorseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept from the first parent only; later holders and click handlers reuse it.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new WhiteHorseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_white_horse, parent, false));
    }

    @Override
    public void onBindViewHolder(WhiteHorseViewHolder holder, int position) {
        WhiteHorse bean = mList.get(position);
        holder.txtTitle.setText(bean.getTitle());
        holder.txtName.setText(bean.getName());
        // The whole row container is the tap target. The entry's id goes to the detail screen
        // under the product_id extra. The handler is replaced on each bind, so a recycled row
        // opens the entry it shows now.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,CourseDetailActivity.class);
                intent.putExtra("product_id",bean.getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
