/*
 * Binds BuyGift items in two layouts, one for a product and one for a gift. Both show image and
 * title. Only the product row adds a price, prefixed with "￥" and formatted by
 * StringUtil.formatPrice.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.BuyGift;
import com.caldalix.salesandmarket.util.StringUtil;

public class BuyGiftAdapter2 extends BaseMultiItemQuickAdapter<BuyGift, BaseViewHolder> {

    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.book_default);

    /**
     * Starts with no data; the item type picks the layout registered here.
     */
    public BuyGiftAdapter2() {
        super(null);
        addItemType(BuyGift.LAYOUT_PRODUCT, R.layout.item_buy_gift_product);
        addItemType(BuyGift.LAYOUT_GIFT, R.layout.item_buy_gift_gift);
    }

    @Override
    protected void convert(BaseViewHolder helper, BuyGift item) {
        Glide.with(mContext).load(item.imgUrl).apply(mRequestOptions).into((ImageView) helper.getView(R.id.img));
        helper.setText(R.id.txt_title, item.title);
        switch (helper.getItemViewType()) {
            case BuyGift.LAYOUT_PRODUCT:
                helper.setText(R.id.txt_price, "￥" + StringUtil.formatPrice(item.price));
                break;
            // Gift rows carry no price, so nothing beyond image and title is set.
            case BuyGift.LAYOUT_GIFT:
                break;
        }
    }
}
