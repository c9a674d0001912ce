/*
 * Shows the goods of a reception, one row each with an image, a title and a count label. The list
 * starts empty and is filled through the base adapter, and a placeholder is shown until each image
 * loads.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.ReceptionProduct;

public class ReceptionProductAdapter2 extends BaseQuickAdapter<ReceptionProduct, BaseViewHolder> {

    private RequestOptions mRequestOptions;

    public ReceptionProductAdapter2() {
        super(R.layout.item_reception, null);
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.book_default);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReceptionProduct item) {
        Glide.with(mContext)
                .load(item.imgUrl)
                .apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.img));

        helper.setText(R.id.txt_title, item.title);
        // The count is appended after a fixed prefix; for example, 3 is shown as the prefix
        // followed by 3.
        helper.setText(R.id.txt_count, "数量 : " + item.count);
    }
}
