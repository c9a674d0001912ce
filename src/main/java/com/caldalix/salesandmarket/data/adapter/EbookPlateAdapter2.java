/*
 * Multi-type quick adapter for EbookPlate items that picks each row's layout from the plate's item
 * type.
 */
package com.caldalix.salesandmarket.data.adapter;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.EbookPlate;

public class EbookPlateAdapter2 extends BaseMultiItemQuickAdapter<EbookPlate,BaseViewHolder> {

    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.book_default);

    /**
     * Starts with no data list and registers two item types, LAYOUT_NORMAL and LAYOUT_IMG, each
     * mapped to its own layout resource. Each row is then inflated from the layout registered for
     * its item's type.
     */
    public EbookPlateAdapter2(){
        super(null);
        addItemType(EbookPlate.LAYOUT_NORMAL, R.layout.item_chapter);
        addItemType(EbookPlate.LAYOUT_IMG, R.layout.common_item_img_top_txt_bottom);
    }

    @Override
    protected void convert(BaseViewHolder helper, EbookPlate item) {

    }
}
