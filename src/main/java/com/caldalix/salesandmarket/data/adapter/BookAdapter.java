/*
 * Shows Book items in item_magazine rows through PlateViewHolder and opens a detail screen on tap.
 * The list given to the constructor is used directly, so rows and counts follow later changes to
 * it once the adapter is notified. Collection books open CollectionCourseDetailActivity with
 * image, title, price and id; other books open CourseDetailActivity with id and image.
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
import com.caldalix.salesandmarket.data.bean.Book;
import com.caldalix.salesandmarket.data.holder.PlateViewHolder;
import com.caldalix.salesandmarket.ui.CollectionCourseDetailActivity;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<PlateViewHolder> {

    private List<Book> mList;
    /**
     * Taken from the first parent in onCreateViewHolder and reused for every bind and click.
     */
    private Context mContext;

    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.book_default);

    public BookAdapter(List<Book> list) {
        mList = list;
    }

    @Override
    public PlateViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new PlateViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_magazine, parent, false));
    }

    @Override
    public void onBindViewHolder(PlateViewHolder holder, final int position) {
        // Final so the click listener captures the book bound at this position.
        final Book bean = mList.get(position);
        Glide.with(mContext).load(bean.getSrc()).apply(mRequestOptions).into(holder.img);
        holder.txt.setText(bean.getTitle());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Book item = bean;
                if (item.isCollection()) {
                    // 合辑
                    Intent intent = new Intent(mContext, CollectionCourseDetailActivity.class);
                    intent.putExtra("PIC_URL", item.getSrc());
                    intent.putExtra("TITLE", item.getTitle());
                    intent.putExtra("PRESENT_PRICE", item.getPrice());
                    // The collection route always sends TEACHER_ID 0.
                    intent.putExtra("TEACHER_ID", 0);
                    intent.putExtra("product_id", item.getId());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, CourseDetailActivity.class);
                    intent.putExtra("product_id", item.getId());
                    intent.putExtra("COURSE_IMG_URL", item.getSrc());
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
