/*
 * Binds gift rows under a confirmed product, each showing an image, a title and a "×count" label.
 * It builds on the project's BaseAdapter, which receives the list in the constructor and the row
 * layout id from setLayoutId.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.common.BaseAdapter;
import com.caldalix.salesandmarket.data.bean.ConfirmPeriodicalProductGift;

import java.util.List;

public class ConfirmPeriodicalProductGiftAdapter extends BaseAdapter<ConfirmPeriodicalProductGift> {

    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.book_default);

    public ConfirmPeriodicalProductGiftAdapter(List<ConfirmPeriodicalProductGift> list) {
        super(list);
    }

    @Override
    protected void setLayoutId() {
        // Layout used for every gift row.
        mLayoutId = R.layout.item_confirm_periodical_product_gift;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConfirmPeriodicalProductGift bean = mList.get(position);
        // Views are looked up in the row on each bind rather than kept in the holder.
        ImageView imageGift = holder.itemView.findViewById(R.id.image_gift);
        TextView tvTitleGift = holder.itemView.findViewById(R.id.tv_title_gift);
        TextView tvCountGift = holder.itemView.findViewById(R.id.tv_count_gift);
        Glide.with(mContext)
                .load(bean.imgUrl)
                .apply(mRequestOptions)
                .into(imageGift);
        tvTitleGift.setText(bean.title);
        // The count is prefixed with "×", so a count of 2 shows as "×2".
        tvCountGift.setText("×" + bean.count);
    }
}
