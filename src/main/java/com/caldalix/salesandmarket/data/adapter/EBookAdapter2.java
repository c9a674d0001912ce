/*
 * A BaseQuickAdapter form of the e-book row. It uses the item_ebook layout and the book_default
 * placeholder, and maps title, version and year into the summary, people and price views. The
 * constructor passes null, so data is supplied later, and no tap handling is attached.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.EBook;

public class EBookAdapter2 extends BaseQuickAdapter<EBook, BaseViewHolder> {

    private RequestOptions mRequestOptions;

    public EBookAdapter2() {
        super(R.layout.item_ebook, null);
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.book_default);
    }

    @Override
    protected void convert(BaseViewHolder helper, EBook item) {
        Glide.with(mContext)
                .load(item.getSrc())
                .apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.img));
        helper.setText(R.id.txt_summary, item.getTitle());
        helper.setText(R.id.txt_people, item.getVersion());
        helper.setText(R.id.txt_price, item.getYear());
    }
}
