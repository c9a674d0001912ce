/*
 * Shows books as cards with a cover image above a name. The list starts empty and is filled
 * through the base adapter, and each cover shows a placeholder until it loads.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.SalesBook;

public class SalesBookAdapter2 extends BaseQuickAdapter<SalesBook, BaseViewHolder> {


    private RequestOptions mRequestOptions;

    public SalesBookAdapter2() {
        super(R.layout.common_item_img_top_txt_bottom, null);
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.magazine_default);
    }

    @Override
    protected void convert(BaseViewHolder helper, SalesBook item) {
        Glide.with(mContext).load(item.getSrc())
                .apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.img));

        // Only the name is bound, and no click handling is set here.
        helper.setText(R.id.txt, item.getName());

        helper.getView(R.id.txt);

    }
}
