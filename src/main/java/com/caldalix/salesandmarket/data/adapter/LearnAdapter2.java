/*
 * Multi-type adapter for a learning list. A LAYOUT_SUMMARY row shows one line of text.
 * LAYOUT_COURSE rows show a course's time, teacher image, type, title, content and duration, all
 * taken from the Learn item.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Learn;

public class LearnAdapter2 extends
        BaseMultiItemQuickAdapter<Learn, BaseViewHolder> {

    private RequestOptions mRequestOptions =
            new RequestOptions().placeholder(R.drawable.teacher_default);

    public LearnAdapter2() {
        super(null);
        // 绑定 item 类型
        addItemType(Learn.LAYOUT_SUMMARY, R.layout.item_learn_1);
        addItemType(Learn.LAYOUT_COURSE, R.layout.item_learn_2);
    }

    @Override
    protected void convert(BaseViewHolder helper, Learn item) {
        switch (helper.getItemViewType()) {
            case Learn.LAYOUT_SUMMARY:
                // The summary line is a fixed string and does not read the item, so it shows the
                // same text whatever the data.
                helper.setText(R.id.txt, "今天·更新7篇，已学1篇");
                break;
            case Learn.LAYOUT_COURSE:
                // Every course field is set on each bind, so a recycled row never keeps text or an
                // image from an earlier item.
                helper.setText(R.id.txt_time, item.getTime());
                Glide.with(mContext).load(item.getSrc()).apply(mRequestOptions)
                        .into((ImageView) helper.getView(R.id.img_teacher));
                helper.setText(R.id.txt_course_type, item.getCourseType());
                helper.setText(R.id.txt_course_title, item.getCourseTitle());
                helper.setText(R.id.txt_content, item.getContent());
                helper.setText(R.id.txt_duration, item.getDuration());
                break;
            // Rows of any type other than the two registered ones get no binding here.
            default:
                break;
        }
    }
}
