/*
 * Lists an order's products and gifts as one flat quick-adapter list, where each
 * ConfirmOrderProduct's item type picks a product layout or a gift layout. Every row gets a
 * picture and a title; only product rows also get names, count and prices. Cash rows show "￥"
 * prices with two decimals, while any other pay type shows points taken from the score rather than
 * the buy price.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.ConfirmOrderProduct;
import com.caldalix.salesandmarket.util.constant.PayType;

import java.text.DecimalFormat;

public class ConfirmOrderProductAdapter2 extends BaseMultiItemQuickAdapter<ConfirmOrderProduct, BaseViewHolder> {
    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.book_default);

    public ConfirmOrderProductAdapter2() {
        super(null);
        addItemType(ConfirmOrderProduct.LAYOUT_PRODUCT, R.layout.item_confirm_product);
        addItemType(ConfirmOrderProduct.LAYOUT_GIFT, R.layout.item_confirm_product_gift);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfirmOrderProduct entity) {
        // Both layouts must contain the image and tv_title views, since these are bound before the
        // type check.
        Glide.with(mContext)
                .load(entity.getProductpic())
                .apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.image));
        helper.setText(R.id.tv_title, entity.getProductname());

        // Gift rows stop after the picture and title.
        if (helper.getItemViewType() == ConfirmOrderProduct.LAYOUT_PRODUCT) {
            helper.setText(R.id.tv_artist, entity.getNames())
                    .setText(R.id.tv_count, "×" + entity.getCount())
                    .setText(R.id.tv_sub_count, "共" + entity.getCount() + "件商品");     // 统计商品数量
            if (entity.getPayType() == PayType.CASH) {
                helper.setText(R.id.tv_rmb, "￥")
                        .setText(R.id.tv_unit_price, String.valueOf(new DecimalFormat("0.00").format(entity.getBuyprice())))
                        .setText(R.id.tv_sub_rmb, "￥")
                        .setText(R.id.tv_sub_price, String.valueOf(new DecimalFormat("0.00").format(entity.getBuyprice() * entity.getCount())));
            } else {
                helper.setText(R.id.tv_rmb, "积分：")
                        .setText(R.id.tv_unit_price, String.valueOf(entity.getScore()))
                        .setText(R.id.tv_sub_rmb, "积分 ")
                        .setText(R.id.tv_sub_price, String.valueOf(new DecimalFormat("0").format(entity.getScore() * entity.getCount())));
            }
        }
    }
}
