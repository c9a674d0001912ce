/*
 * Quick adapter that shows each favourited electronic item's image, title and subscriber count in
 * the favourite-electronic row layout.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.FavoriteElec;

public class FavoriteElecAdapter2 extends BaseQuickAdapter<FavoriteElec, BaseViewHolder> {

    /**
     * Placeholder drawable shown until each row's image has loaded; one instance is shared by all
     * rows.
     */
    private RequestOptions mRequestOptions =
            new RequestOptions().placeholder(R.drawable.teacher_default);

    public FavoriteElecAdapter2() {
        super(R.layout.item_favorite_electronic, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, FavoriteElec item) {
        Glide.with(mContext).load(item.getSrc()).apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.img));
        helper.setText(R.id.txt_title, item.getTitle());
        // A fixed suffix meaning subscribers follows the count, so a count of 12 shows as 12人订阅.
        helper.setText(R.id.txt_followers, item.getFollowers() + "人订阅");
    }
}
