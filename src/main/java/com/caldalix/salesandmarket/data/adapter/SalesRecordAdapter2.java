/*
 * Shows sales records in a list where each row is either a header or a record, chosen per item by
 * its layout type. Header rows use a static layout and bind nothing, while record rows fill in
 * title, buyer nickname, price and time.
 */
package com.caldalix.salesandmarket.data.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.SalesRecord;

public class SalesRecordAdapter2 extends BaseMultiItemQuickAdapter<SalesRecord, BaseViewHolder> {

    public SalesRecordAdapter2() {
        super(null);
        addItemType(SalesRecord.LAYOUT_HEADER, R.layout.item_sale_header);
        addItemType(SalesRecord.LAYOUT_RECORD, R.layout.item_sale);
    }

    @Override
    protected void convert(BaseViewHolder helper, SalesRecord item) {
        switch (helper.getItemViewType()) {
            case SalesRecord.LAYOUT_HEADER:
                break;

            case SalesRecord.LAYOUT_RECORD:
                helper.setText(R.id.txt_time, item.getTitle());
                // View ids and fields do not line up by name: the title goes into the time view
                // and the buyer nickname into the project view.
                helper.setText(R.id.txt_project, item.getBuyerNickname());
                // Appending an empty string turns the price into text.
                helper.setText(R.id.txt_scores, item.getPrice() + "");
                helper.setText(R.id.txt_date, item.getTime());
                break;
        }
    }
}
