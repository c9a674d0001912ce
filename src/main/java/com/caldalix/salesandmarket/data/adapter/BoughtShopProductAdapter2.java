/*
 * Binds purchased shop products into item_bought_shop_product rows with image, title and an
 * order-state label. Each bind first makes the label inert, then maps the order status to its
 * text. Only PAID rows get a label tap, which opens MyReceptionListActivity for the order. A tap
 * anywhere on the row opens ShopProductDetailActivity for the product.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.BoughtShopProduct;
import com.caldalix.salesandmarket.ui.MyReceptionListActivity;
import com.caldalix.salesandmarket.ui.ShopProductDetailActivity;
import com.caldalix.salesandmarket.util.constant.OrderStatus;

public class BoughtShopProductAdapter2 extends BaseQuickAdapter<BoughtShopProduct, BaseViewHolder> {
    public BoughtShopProductAdapter2() {
        super(R.layout.item_bought_shop_product, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, final BoughtShopProduct item) {
        Glide.with(mContext).load(item.getSrc()).into((ImageView) helper.getView(R.id.img));
        helper.setText(R.id.txt_summary, item.getTitle());
        // Views are recycled, so the previous row's label listener must go. In Android,
        // setOnClickListener makes a view clickable again, so the PAID case below undoes this
        // reset for that row only.
        helper.getView(R.id.txt_state).setOnClickListener(null);
        helper.getView(R.id.txt_state).setClickable(false);
        switch (item.getOrderStatus()) {
            case OrderStatus.UNPAID:
                helper.setText(R.id.txt_state, "待支付");
                break;
            case OrderStatus.PAID:
                helper.setText(R.id.txt_state, "等待卖家发货");
                helper.getView(R.id.txt_state).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, MyReceptionListActivity.class);
                        // The order id, not the product id, identifies what the receiving list
                        // shows.
                        intent.putExtra("ORDER_ID", item.getOrderId());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case OrderStatus.SHIPPED:
                helper.setText(R.id.txt_state, "卖家已发货");
                break;
            case OrderStatus.FINISHED:
                helper.setText(R.id.txt_state, "已完成");
                break;
            case OrderStatus.CANCELED:
                helper.setText(R.id.txt_state, "已取消");
                break;
            case OrderStatus.REFUNDING:
                helper.setText(R.id.txt_state, "退款中");
                break;
            case OrderStatus.DELIVERED:
                helper.setText(R.id.txt_state, "待评价");
                break;
        }

        // Row taps always go to the product page, whatever the order status.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShopProductDetailActivity.class);
                intent.putExtra("PRODUCT_ID", item.getProductId());
                mContext.startActivity(intent);
            }
        });
    }
}
