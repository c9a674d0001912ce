/*
 * Builds an e-book table of contents from EBookContentTable items, where each item's type selects
 * one of two rows. A header row shows the cover image and book name. A chapter row shows a title
 * and holds a nested vertical RecyclerView. convert switches on the holder's view type and sets up
 * the nested list's layout manager and divider on each chapter bind.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.EBookContentTable;

public class EBookContentTableAdapter2 extends BaseMultiItemQuickAdapter<EBookContentTable, BaseViewHolder> {

    private RequestOptions mRequestOptions;

    public EBookContentTableAdapter2() {
        super(null);
        // 1: book header, 2: chapter
        addItemType(EBookContentTable.LAYOUT_IMAGE, R.layout.common_item_img_top_txt_bottom);
        addItemType(EBookContentTable.LAYOUT_CHAPTER, R.layout.item_chapter);

        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.book_default);
    }

    @Override
    protected void convert(BaseViewHolder helper, EBookContentTable item) {
        switch (helper.getItemViewType()) {
            case EBookContentTable.LAYOUT_IMAGE:
                Glide.with(mContext)
                        .load(item.getImgUrl())
                        .apply(mRequestOptions)
                        .into(((ImageView) helper.getView(R.id.img)));
                helper.setText(R.id.txt, item.getBookName());
                break;
            case EBookContentTable.LAYOUT_CHAPTER:
                helper.setText(R.id.txt_title, item.getTitle());
                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.recycler);
                // A new LinearLayoutManager is set on every bind; setLayoutManager replaces the
                // previous one, so rebinding does not stack managers.
                recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
                dividerItemDecoration.setDrawable(ContextCompat.getDrawable(mContext, R.drawable.recycler_separator));
                // Item decorations add up rather than replace each other, so the tag under
                // R.id.recycler records that a divider was already added. Without it, each rebind
                // of a recycled chapter row would add one more divider.
                if (recyclerView.getTag(R.id.recycler) == null) {
                    recyclerView.addItemDecoration(dividerItemDecoration);
                    recyclerView.setTag(R.id.recycler, dividerItemDecoration);
                }
                break;
        }
    }
}
