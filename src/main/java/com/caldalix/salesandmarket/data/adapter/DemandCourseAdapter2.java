/*
 * Binds DemandCourseHome items into item_demand_course rows through BaseQuickAdapter; the
 * constructor passes null, so the list is supplied after construction. Each bind loads the cover
 * image with the teacher_default placeholder, then puts the item's title into the summary view and
 * its name into the people view. No click handling is attached.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.DemandCourseHome;

public class DemandCourseAdapter2 extends BaseQuickAdapter<DemandCourseHome, BaseViewHolder> {

    private RequestOptions mRequestOptions;

    public DemandCourseAdapter2() {
        super(R.layout.item_demand_course, null);
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.teacher_default);
    }

    @Override
    protected void convert(BaseViewHolder helper, DemandCourseHome item) {
        Glide.with(mContext)
                .load(item.getSrc())
                .apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.img));

        helper.setText(R.id.txt_summary, item.getTitle());
        helper.setText(R.id.txt_people, item.getName());
    }
}
