/*
 * Lists WhiteHorse entries by title and name. A tap opens one of two detail screens, chosen by
 * isCollection. A collection opens CollectionCourseDetailActivity and receives the image, name,
 * title, follower count, price, subscription flag and id as extras. Other entries open
 * CourseDetailActivity with only the id and image URL. The Context is captured in
 * onCreateViewHolder and reused when the click handlers start activities.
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
import com.caldalix.salesandmarket.ui.CollectionCourseDetailActivity;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;

import java.util.List;

public class WhiteHorseAdapter extends RecyclerView.Adapter<WhiteHorseViewHolder> {
    /**
     * Captured lazily from the parent on first view creation; the click handler uses it to start
     * activities.
     */
    private Context mContext;
    private List<WhiteHorse> mList;

    public WhiteHorseAdapter(List<WhiteHorse> list) {
        mList = list;
    }

    @Override
    public WhiteHorseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }

        return new WhiteHorseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_white_horse, parent, false));
    }

    @Override
    public void onBindViewHolder(WhiteHorseViewHolder holder, int position) {
        final WhiteHorse bean = mList.get(position);
        holder.txtTitle.setText(bean.getTitle());
        holder.txtName.setText(bean.getName());

        // The listener is set again on each bind, so it captures the bean now shown in a recycled
        // holder.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean's collection flag alone decides which detail screen opens.
                if (bean.isCollection()) {
                    Intent intent = new Intent(mContext, CollectionCourseDetailActivity.class);
                    intent.putExtra("PIC_URL", bean.getSrc());
                    intent.putExtra("NAME", bean.getName());
                    intent.putExtra("TITLE", bean.getTitle());
                    intent.putExtra("STUDENT_NUM", bean.getFollowers());
                    intent.putExtra("PRESENT_PRICE", bean.getPrice());
                    intent.putExtra("IS_SUBSCRIBED", bean.isSubscribed());
                    // TEACHER_ID is always sent as 0 from this adapter.
                    intent.putExtra("TEACHER_ID", 0);
                    // Both branches send the id under the same lowercase key "product_id".
                    intent.putExtra("product_id", bean.getId());
                    mContext.startActivity(intent);
                }else {
                    Intent intent = new Intent(mContext, CourseDetailActivity.class);
                    intent.putExtra("product_id", bean.getId());
                    // The course branch passes only the id and the image URL, under a different
                    // image key than the collection branch uses.
                    intent.putExtra("COURSE_IMG_URL", bean.getSrc());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
