/*
 * Shows favourited magazines with cover and title, and gives each row two actions. The down icon
 * hands the item to a remove listener. A tap on the row body opens MagazineDetailActivity with the
 * item's id. The adapter never removes anything from its own data, so removal is left to whoever
 * registers the listener.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.FavoritePaper;
import com.caldalix.salesandmarket.ui.MagazineDetailActivity;
import com.caldalix.salesandmarket.ui.MyFavoritePaperFragment;

public class FavoritePaperAdapter2 extends BaseQuickAdapter<FavoritePaper, BaseViewHolder> {

    /**
     * Optional; remove taps do nothing while it is unset.
     */
    private MyFavoritePaperFragment.OnRemoveFavoritePaperListener mOnRemoveFavoritePaperListener;
    private RequestOptions mRequestOptions =
            new RequestOptions().placeholder(R.drawable.magazine_default);

    public FavoritePaperAdapter2() {
        super(R.layout.item_favorite_paper_cancelable, null);
    }

    public void setOnRemoveFavoritePaperListener(MyFavoritePaperFragment.OnRemoveFavoritePaperListener onRemoveFavoritePaperListener) {
        mOnRemoveFavoritePaperListener = onRemoveFavoritePaperListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final FavoritePaper item) {
        Glide.with(mContext).load(item.getSrc()).apply(mRequestOptions).into((ImageView) helper.getView(R.id.img));
        helper.setText(R.id.txt, item.getTitle());

        // Both handlers are attached again on every bind and capture the final item of this row. A
        // recycled view therefore always acts on the magazine it shows now.
        IconTextView iconCancel = helper.getView(R.id.icon_down);
        iconCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRemoveFavoritePaperListener != null) {
                    mOnRemoveFavoritePaperListener.onRemoveFavoritePaper(item);
                }
            }
        });

        // The constraint container is the row-wide tap target; the magazine's id goes under the
        // product_id extra.
        helper.getView(R.id.constraint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,MagazineDetailActivity.class);
                intent.putExtra("product_id",item.getId());
                mContext.startActivity(intent);
            }
        });
    }
}
