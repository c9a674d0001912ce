/*
 * Binds WriterCourse items into item_writer_course cards showing a Glide image, title, subscriber
 * count, play count and number of lessons updated. The base quick adapter is given this single
 * layout and no initial data, and convert fills each card.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.WriterCourse;

/**
 * 作家详情界面课程adapter
 */

public class WriterCourseAdapter2 extends BaseQuickAdapter<WriterCourse, BaseViewHolder> {

    private RequestOptions mRequestOptions = new RequestOptions()
            .placeholder(R.drawable.teacher_default);

    public WriterCourseAdapter2() {
        super(R.layout.item_writer_course, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, WriterCourse item) {

        Glide.with(mContext)
                .load(item.getSrc())
                .apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.img));
        helper.setText(R.id.txt_title, item.getTitle());
        helper.setText(R.id.txt_followers, item.getFollowers() + "人订阅");
        // Appending an empty string turns the play count into text before it is set.
        helper.setText(R.id.txt_plays, item.getPlays() + "");
        helper.setText(R.id.txt_update, "已更新" + item.getLessons() + "课时");

    }
}
