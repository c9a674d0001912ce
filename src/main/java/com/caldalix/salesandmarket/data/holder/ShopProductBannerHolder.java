/*
 * Gives the product banner one ImageView per page. createView makes a FIT_XY image that fills the
 * page regardless of aspect ratio, and UpdateUI has Glide load the item's src into it. Because
 * UpdateUI uses the field that createView sets, createView must be called first on each holder.
 */
package com.caldalix.salesandmarket.data.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.caldalix.salesandmarket.data.bean.ShopProductBanner;

/**
 * Product picture page of the shop product banner.
 */
public class ShopProductBannerHolder implements Holder<ShopProductBanner> {

    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return mImageView;
    }

    @Override
    public void UpdateUI(Context context, int position, ShopProductBanner data) {
        Glide.with(context)
                .load(data.getSrc())
                .into(mImageView);
    }
}
