/*
 * Binds Streaming course items into item_course_live rows through BaseQuickAdapter, which holds
 * the data list and calls convert once per row. Each row shows the teacher image, title, teacher
 * name, subscriber count, price and a subscription label, and tapping it opens
 * CourseDetailActivity. The flag given to the constructor plays no part in binding and is only
 * passed on to that activity.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Streaming;
import com.caldalix.salesandmarket.ui.CourseDetailActivity;

public class LiveCourseHomeAdapter2 extends BaseQuickAdapter<Streaming, BaseViewHolder> {

    private RequestOptions mRequestOptions;
    private boolean mIsStreamingCourse;

    public LiveCourseHomeAdapter2(boolean isStreamingCourse) {
        // Starts with no data, so items must be supplied later through the base adapter's data
        // methods.
        super(R.layout.item_course_live, null);
        mRequestOptions = new RequestOptions().placeholder(R.drawable.teacher_default);
        mIsStreamingCourse = isStreamingCourse;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Streaming item) {
        // mContext here is the base adapter's field, filled by BaseQuickAdapter.
        Glide.with(mContext).load(item.src).apply(mRequestOptions).into((ImageView) helper.getView(R.id.img));
        // Subscriber count and price are built by string concatenation with fixed text, and the
        // subscription label is one of two fixed texts picked by isSubscribed.
        helper.setText(R.id.txt_title, item.title)
                .setText(R.id.txt_teacher, item.name)
                .setText(R.id.txt_followers, item.followers + "人订阅")
                .setText(R.id.txt_price, "￥" + item.price)
                .setText(R.id.txt_subscribe, item.isSubscribed ? "已订阅" : "订阅");

        helper.getView(R.id.constraint_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the target whether the list holds live courses and also passes the cover
                // URL under COURSE_IMG_URL.
                Intent intent = new Intent(mContext, CourseDetailActivity.class);
                intent.putExtra("product_id", item.id);
                intent.putExtra("is_streaming_course", mIsStreamingCourse);
                intent.putExtra("COURSE_IMG_URL", item.src);
                mContext.startActivity(intent);
            }
        });
    }
}
