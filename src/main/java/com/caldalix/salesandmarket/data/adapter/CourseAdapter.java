/*
 * Binds a caller-supplied list of Course beans into a RecyclerView, one item_course row per entry,
 * and opens CourseDetailActivity for the tapped course. The Context is taken from the first parent
 * in onCreateViewHolder and then reused by onBindViewHolder for Glide and for the click Intent, so
 * binding depends on creation having run first. The list is held by reference, not copied, so any
 * change to it only shows once the adapter is notified.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Course;
import com.caldalix.salesandmarket.data.holder.CourseViewHolder;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseViewHolder> {

    private Context mContext;
    private List<Course> mList;
    private RequestOptions mRequestOptions;

    public CourseAdapter(List<Course> list) {
        // One options object is shared by every bind, so each cover shows the teacher_default
        // drawable while Glide loads.
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.teacher_default);
        mList = list;
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the first parent's context is kept; every later row reuses it.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new CourseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_course, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        final Course bean = mList.get(position);
        Glide.with(mContext)
                .load(bean.getSrc())
                .apply(mRequestOptions)
                .into(holder.img);
        holder.txtTitle.setText(bean.getName());
        holder.txtName.setText(bean.getTeacher());
        // The value's default string form is appended directly after the yuan sign, with no
        // rounding or padding.
        holder.txtPrice.setText("￥" + bean.getPrice());
        holder.txtOriginalPrice.setText("￥" + bean.getOriginalPrice());
        // Draws a strike-through line so the original price reads as the pre-discount figure.
        holder.txtOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.txtSummary.setText(bean.getSubTitle());

        // A new listener is attached on each bind and captures this row's bean, so a recycled
        // holder never opens the course it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CourseDetailActivity.class);
                // The course id is sent under the product_id key, which the receiving activity
                // must use to read it.
                intent.putExtra("product_id", bean.getId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
