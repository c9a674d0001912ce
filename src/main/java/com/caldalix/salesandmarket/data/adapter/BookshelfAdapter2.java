/*
 * Binds Bookshelf items into item_bookshelf rows with cover, title and subscriber count. A count
 * of 120, for example, shows as "120人订阅".
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Bookshelf;

public class BookshelfAdapter2 extends BaseQuickAdapter<Bookshelf, BaseViewHolder> {

    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.teacher_default);

    public BookshelfAdapter2() {
        super(R.layout.item_bookshelf, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Bookshelf item) {
        Glide.with(mContext).load(item.getSrc()).apply(mRequestOptions).into((ImageView) helper.getView(R.id.img));
        helper.setText(R.id.txt_title, item.getTitle());
        helper.setText(R.id.txt_followers, item.getFollowers() + "人订阅");
    }
}
