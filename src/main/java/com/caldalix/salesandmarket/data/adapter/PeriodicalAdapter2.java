/*
 * Binds Magazine items in one of two layouts, chosen by each item's type: a cover card with image,
 * title and an optional badge, or a small grey line of text. Both layouts are registered in the
 * constructor, and convert switches on the holder's view type to fill whichever one was inflated.
 * The adapter starts with no data, and items are supplied later through the base adapter.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Magazine;
import com.caldalix.salesandmarket.util.ImageUtil;

public class PeriodicalAdapter2 extends BaseMultiItemQuickAdapter<Magazine, BaseViewHolder> {

    public PeriodicalAdapter2() {
        // A null list gives an empty adapter until data is set.
        super(null);
        addItemType(Magazine.LAYOUT_NORMAL, R.layout.item_favorite_paper);
        addItemType(Magazine.LAYOUT_TEXT, R.layout.common_item_txt);
    }

    @Override
    protected void convert(BaseViewHolder helper, Magazine item) {
        switch (helper.getItemViewType()) {
            case Magazine.LAYOUT_NORMAL: // 期刊
                Glide.with(mContext)
                        .load(item.getSrc())
                        .apply(ImageUtil.getGlideNewsOptions())
                        .into((ImageView) helper.getView(R.id.img));

                helper.setText(R.id.txt, item.getText());

                TextView txtVersion = helper.getView(R.id.txt_version);
                // The badge is shown only for collection items. It is hidden for all other items,
                // so a recycled row does not keep a previous item's badge.
                if (item.isCollection()) {
                    txtVersion.setVisibility(View.VISIBLE);
                    txtVersion.setText("合辑");
                } else {
                    txtVersion.setVisibility(View.GONE);
                }

                break;

            case Magazine.LAYOUT_TEXT: // text
                TextView txt = helper.getView(R.id.txt);
                txt.setText(item.getText());
                // Colour and size are applied on every bind. TextView.setTextSize(float) reads 12
                // as scaled pixels.
                txt.setTextColor(ContextCompat.getColor(mContext, R.color.grey_less_darker));
                txt.setTextSize(12);


                break;
        }
    }
}
