/*
 * Binds product cards: a Glide image using options shared across rows, the title and provider
 * text, an optional price and score, and a tap that opens the product detail screen with the
 * product id. The adapter is built with no data list.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.ShopProduct;
import com.caldalix.salesandmarket.ui.ShopProductDetailActivity;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.StringUtil;

public class ShopProductAdapter2 extends BaseQuickAdapter<ShopProduct, BaseViewHolder> {

    private RequestOptions mRequestOptions;

    public ShopProductAdapter2() {
        super(R.layout.item_shop_product, null);

        // Built once per adapter and reused for every image load rather than created on each bind.
        mRequestOptions = ImageUtil.getGlideNewsOptions();
    }

    @Override
    protected void convert(BaseViewHolder helper, final ShopProduct item) {

        TextView txtScore = helper.getView(R.id.txtScore);
        TextView txtScore2 = helper.getView(R.id.txtScore2);
        TextView txtScoreLabel = helper.getView(R.id.txtScoreLabel);

        Glide.with(mContext)
                .load(item.getImg())
                .apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.img1));

        helper.setText(R.id.txtTitle, item.getTitle())
                .setText(R.id.txtPlatform, item.getProvider());

        // A price of zero or below hides the price line; INVISIBLE keeps the view's space, so the
        // card layout does not shift between rows.
        if (item.getPrice() > 0) {
            txtScore.setVisibility(View.VISIBLE);
            txtScore.setText("销售价：￥" + StringUtil.formatPrice(item.getPrice()));
        } else {
            txtScore.setVisibility(View.INVISIBLE);
        }

        // The score value and its label are shown or hidden as a pair, and both keep their space
        // when hidden.
        if (item.getScore() > 0) {
            txtScore2.setVisibility(View.VISIBLE);
            txtScoreLabel.setVisibility(View.VISIBLE);
            txtScore2.setText(String.valueOf(item.getScore()));
        } else {
            txtScore2.setVisibility(View.INVISIBLE);
            txtScoreLabel.setVisibility(View.INVISIBLE);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShopProductDetailActivity.class);
                // The id is passed under the PRODUCT_ID extra key, so the detail activity must
                // read it by that exact name.
                intent.putExtra("PRODUCT_ID", item.getId());
                mContext.startActivity(intent);
            }
        });
    }
}
