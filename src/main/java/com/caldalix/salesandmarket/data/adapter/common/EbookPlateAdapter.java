/*
 * Gives a list of EbookPlate rows item_chapter views through BaseAdapter. Binding sets nothing, so
 * every row shows the layout as it was inflated.
 */
package com.caldalix.salesandmarket.data.adapter.common;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.EbookPlate;

import java.util.List;

public class EbookPlateAdapter extends BaseAdapter<EbookPlate> {

    public EbookPlateAdapter(List<EbookPlate> list) {
        super(list);
    }

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.item_chapter;
    }

    @Override
    public void onBindViewHolder(BaseAdapter.ViewHolder holder, int position) {

    }
}
