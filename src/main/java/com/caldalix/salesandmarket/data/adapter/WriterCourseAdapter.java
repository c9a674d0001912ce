/*
 * Lists a writer's courses, showing TYPE_MORE items as a right-aligned text row and every other
 * item as a course card. Items choose their view type through getLayoutType. onCreateViewHolder
 * inflates item_text for TYPE_MORE and item_writer_course otherwise, and onBindViewHolder styles
 * each row according to its holder class. Tapping the text row calls the optional more-listener,
 * while tapping a card opens CourseDetailActivity with the course id under "product_id".
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.WriterCourse;
import com.caldalix.salesandmarket.data.holder.TextViewHolder;
import com.caldalix.salesandmarket.data.holder.WriterCourseViewHolder;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;
import com.caldalix.salesandmarket.ui.WriterDetailCoursesFragment;
import com.caldalix.salesandmarket.util.DisplayUtil;

import java.util.List;

/**
 * 作家课程adapter
 */

public class WriterCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<WriterCourse> mList;
    private RequestOptions mRequestOptions = new RequestOptions()
            .placeholder(R.drawable.teacher_default);
    private WriterDetailCoursesFragment.OnMoreClickListener mOnMoreClickListener;

    public WriterCourseAdapter(List<WriterCourse> list) {
        mList = list;
    }

    public void setOnMoreClickListener(WriterDetailCoursesFragment.OnMoreClickListener onMoreClickListener) {
        mOnMoreClickListener = onMoreClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured from the first parent; binding later uses it for colours, drawables, dp
        // conversion and Intents.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        switch (viewType) {
            case WriterCourse.TYPE_MORE:
                return new TextViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_text, parent, false));
            default:
                return new WriterCourseViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.item_writer_course, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final WriterCourse bean = mList.get(position);
        // The text row uses the course title as its label.
        String title = bean.getTitle();

        if (holder instanceof TextViewHolder) {
            TextViewHolder viewHolder = (TextViewHolder) holder;
            viewHolder.txt.setText(title);
            // Colour, background, gravity and padding are reapplied on every bind, so a recycled
            // holder always carries the same styling.
            viewHolder.txt.setTextColor(ContextCompat.getColor(mContext, R.color.grey_less_darker));
            viewHolder.txt.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_border_bottom));
            viewHolder.txt.setGravity(Gravity.RIGHT);
            // Converts 10dp to pixels for the current screen; this is used as top, right and
            // bottom padding, with no left padding.
            int dp10 = DisplayUtil.dip2px(mContext, 10);
            viewHolder.txt.setPadding(0, dp10, dp10, dp10);
            viewHolder.txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so a tap before setOnMoreClickListener
                    // is called does nothing.
                    if (mOnMoreClickListener != null) {
                        mOnMoreClickListener.onMoreClick();
                    }
                }
            });
        } else if (holder instanceof WriterCourseViewHolder) {
            WriterCourseViewHolder viewHolder = (WriterCourseViewHolder) holder;

            Glide.with(mContext)
                    .load(bean.getSrc())
                    .apply(mRequestOptions)
                    .into(viewHolder.img);
            viewHolder.txtTitle.setText(bean.getTitle());
            viewHolder.txtFollowers.setText(bean.getFollowers() + "人订阅");
            // Appending an empty string turns the play count into text before it is set.
            viewHolder.txtPlays.setText(bean.getPlays() + "");
            viewHolder.txtUpdate.setText("已更新" + bean.getLessons() + "课时");

            // The listener captures the final bean, so each card opens the course bound at this
            // position.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CourseDetailActivity.class);
                    intent.putExtra("product_id", bean.getId());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item supplies its own view type, and only TYPE_MORE gets the text row.
        return mList.get(position).getLayoutType();
    }
}
