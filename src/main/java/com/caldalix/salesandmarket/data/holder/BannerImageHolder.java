/*
 * Supplies the banner library with one ImageView per page. createView builds it with FIT_XY so the
 * picture fills the page, and UpdateUI loads the banner's src into that same view with Glide.
 * UpdateUI writes to mImageView, so createView must run first.
 */
package com.caldalix.salesandmarket.data.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.caldalix.salesandmarket.data.bean.Banner;

/**
 * Home banner page. Clicks are handled by the banner's own OnItemClickListener, not here.
 */
public class BannerImageHolder implements Holder<Banner> {

    private ImageView mImageView;

    @Override
    public View createView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return mImageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Banner data) {
        Glide.with(context)
                .load(data.getSrc())
                .into(mImageView);
    }
}
