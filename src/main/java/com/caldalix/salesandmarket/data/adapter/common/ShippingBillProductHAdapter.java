/*
 * Shows each ShippingBillProduct as a single image that Glide loads from its imgUrl, with
 * book_default shown while it loads. BaseAdapter inflates common_item_img, and this class uses the
 * inflated root itself as the ImageView.
 */
package com.caldalix.salesandmarket.data.adapter.common;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.ShippingBillProduct;

import java.util.List;

public class ShippingBillProductHAdapter extends BaseAdapter<ShippingBillProduct> {

    private RequestOptions mRequestOptions;

    public ShippingBillProductHAdapter(List<ShippingBillProduct> list) {
        super(list);
        // Built once and reused by every load, so all rows share the same placeholder.
        mRequestOptions = new RequestOptions().placeholder(R.drawable.book_default);
    }

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.common_item_img;
    }

    @Override
    public void onBindViewHolder(BaseAdapter.ViewHolder holder, int position) {
        ShippingBillProduct bean = mList.get(position);
        // The cast needs common_item_img's root view to be an ImageView, or binding throws
        // ClassCastException.
        ImageView img = (ImageView) holder.itemView;
        // mContext is already set here, because RecyclerView creates a holder through
        // onCreateViewHolder before it binds one.
        Glide.with(mContext).load(bean.imgUrl).apply(mRequestOptions).into(img);
    }
}
