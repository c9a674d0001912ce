/*
 * Shows magazines in a quick-adapter list with two row kinds: a full magazine card and a plain
 * text header, chosen by each Magazine's item type. The constructor starts with no data and maps
 * each type to its layout, and convert fills a row according to the holder's view type.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Magazine;
import com.caldalix.salesandmarket.util.StringUtil;

public class ChoiceMagazineAdapter2 extends BaseMultiItemQuickAdapter<Magazine, BaseViewHolder> {

    /**
     * Placeholder shown while a cover image loads.
     */
    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.magazine_default);

    public ChoiceMagazineAdapter2() {
        super(null);
        addItemType(Magazine.LAYOUT_NORMAL, R.layout.item_choice_magazine);
        addItemType(Magazine.LAYOUT_TEXT, R.layout.common_item_txt);
    }

    @Override
    protected void convert(BaseViewHolder helper, Magazine item) {
        // Item types other than the two registered ones bind nothing here.
        switch (helper.getItemViewType()) {
            case Magazine.LAYOUT_NORMAL:
                Glide.with(mContext)
                        .load(item.getSrc())
                        .apply(mRequestOptions)
                        .into((ImageView) helper.getView(R.id.img));
                // The price goes through StringUtil.formatPrice and is prefixed with "￥"; the
                // version line joins the version text and the year with two spaces and appends
                // "年度".
                helper.setText(R.id.txt, item.getText())
                        .setText(R.id.txtVersion, item.getTextVersion() + "  " + item.getYear() + "年度")
                        .setText(R.id.txtPrice, "￥" + StringUtil.formatPrice(item.getPrice()))
                        .setText(R.id.txtPerson, item.getPeople() + "人付款");
                // The view under txt_version is hidden on every normal row.
                TextView txtVersion = helper.getView(R.id.txt_version);
                txtVersion.setVisibility(View.GONE);
                break;
            case Magazine.LAYOUT_TEXT:
                // Header rows reuse the shared text layout but are restyled here to smaller grey
                // text, size 12 in the TextView default unit.
                TextView txtHeader = helper.getView(R.id.txt);
                txtHeader.setText(item.getText());
                txtHeader.setTextColor(ContextCompat.getColor(mContext, R.color.grey_less_darker));
                txtHeader.setTextSize(12);
                break;
        }
    }
}
