/*
 * Binds CartGift items into item_cart_gift rows, showing image, title and quantity. A count of 3,
 * for example, is shown as "×3".
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.common.BaseAdapter;
import com.caldalix.salesandmarket.data.bean.CartGift;

import java.util.List;

public class CartGiftAdapter extends BaseAdapter<CartGift> {

    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.book_default);

    public CartGiftAdapter(List<CartGift> list) {
        super(list);
    }

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.item_cart_gift;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CartGift bean = mList.get(position);

        // Views are looked up on every bind rather than held in the holder.
        final ImageView imageGift = holder.itemView.findViewById(R.id.image_gift);
        final TextView tvTitleGift = holder.itemView.findViewById(R.id.tv_title_gift);
        final TextView tvCountGift = holder.itemView.findViewById(R.id.tv_count_gift);
        Glide.with(mContext).load(bean.imgUrl).apply(mRequestOptions).into(imageGift);
        tvTitleGift.setText(bean.title);
        tvCountGift.setText("×" + bean.count);
    }
}
