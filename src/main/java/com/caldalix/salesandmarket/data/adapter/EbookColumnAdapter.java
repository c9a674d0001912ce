/*
 * Ties a list of EbookColumn items to the shared BaseAdapter and picks the row layout by setting
 * the inherited layout id.
 */
package com.caldalix.salesandmarket.data.adapter;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.common.BaseAdapter;
import com.caldalix.salesandmarket.data.bean.EbookColumn;

import java.util.List;

public class EbookColumnAdapter extends BaseAdapter<EbookColumn> {

    public EbookColumnAdapter(List<EbookColumn> list) {
        super(list);
    }

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.item_ebook_column;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }
}
