/*
 * Binds Writer beans into two row kinds: a plain grey text row, and a writer card with image,
 * summary, name and published-course count. The constructor starts the multi-item base adapter
 * with no data and registers a layout for each item type. convert then fills whichever views match
 * the holder's view type.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Writer;
import com.caldalix.salesandmarket.util.ImageUtil;

/**
 * 作家列表adapter
 */

public class WriterAdapter2 extends BaseMultiItemQuickAdapter<Writer, BaseViewHolder> {

    private RequestOptions mRequestOptions = ImageUtil.getGlideNewsOptions();

    public WriterAdapter2() {
        super(null);
        addItemType(Writer.LAYOUT_NORMAL, R.layout.item_column_writer);
        addItemType(Writer.LAYOUT_TEXT, R.layout.common_item_txt);
    }

    @Override
    protected void convert(BaseViewHolder helper, Writer item) {
        // A view type other than the two registered ones falls to default and binds nothing.
        switch (helper.getItemViewType()) {
            case Writer.LAYOUT_TEXT:

                TextView txt = helper.getView(R.id.txt);
                txt.setText(item.getName());
                txt.setTextColor(ContextCompat.getColor(mContext, R.color.grey_less_darker));
                // The single-argument overload takes sp, so this sets the text to 12sp.
                txt.setTextSize(12);

                break;
            case Writer.LAYOUT_NORMAL:

                Glide.with(mContext)
                        .load(item.getSrc())
                        .apply(mRequestOptions)
                        .into(((ImageView) helper.getView(R.id.img)));
                helper.setText(R.id.txt_summary, item.getSummary());
                helper.setText(R.id.txt_name, item.getName());
                // The course count follows the fixed label "已发布课程 : ".
                helper.setText(R.id.txt_courses, "已发布课程 : " + item.getCourses());

                break;
            default:
                break;
        }
    }
}
