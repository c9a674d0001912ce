/*
 * Renders Course beans into item_course rows through BaseQuickAdapter, which inflates the layout
 * and calls convert for each bound row. The constructor passes null, so the data is supplied
 * later. Each bind loads the cover with the teacher_default placeholder, fills title, name line,
 * summary and both prices, and strikes through the original price. Taps are not handled here.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Course;

public class CourseMoreAdapter2 extends BaseQuickAdapter<Course, BaseViewHolder> {

    private RequestOptions mRequestOptions;

    public CourseMoreAdapter2() {
        super(R.layout.item_course, null);
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.teacher_default);
    }

    @Override
    protected void convert(BaseViewHolder helper, Course bean) {
        Glide.with(mContext)
                .load(bean.getSrc())
                .apply(mRequestOptions)
                .into(((ImageView) helper.getView(R.id.img)));
        helper.setText(R.id.txt_title, bean.getName());
        // The name line is filled from the course's title field.
        helper.setText(R.id.txt_name, bean.getTitle());
        // The getter's default string form follows the yuan sign unchanged.
        helper.setText(R.id.txt_price, "￥" + bean.getPrice());
        TextView txtOriginalPrice = ((TextView) helper.getView(R.id.txt_original_price));
        txtOriginalPrice.setText("￥" + bean.getOriginalPrice());
        // The strike-through shows the original price as the struck-out, pre-discount figure.
        txtOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        helper.setText(R.id.txt_summary, bean.getSubTitle());
    }
}
