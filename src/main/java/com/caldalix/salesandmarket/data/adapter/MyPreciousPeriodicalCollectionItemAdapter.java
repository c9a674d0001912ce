/*
 * Binds a list of collected periodical items into the shared product row layout and sends taps on
 * to the magazine detail screen. The list, context and layout id fields inherited from BaseAdapter
 * carry the data, and this class only picks the layout and fills each row from one item.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.adapter.common.BaseAdapter;
import com.caldalix.salesandmarket.data.bean.MyPreciousPeriodicalCollectionItem;
import com.caldalix.salesandmarket.ui.MagazineDetailActivity;

import java.util.List;

public class MyPreciousPeriodicalCollectionItemAdapter extends BaseAdapter<MyPreciousPeriodicalCollectionItem> {

    /**
     * Built once in the constructor, so every bind reuses the same placeholder options.
     */
    private RequestOptions mRequestOptions;

    public MyPreciousPeriodicalCollectionItemAdapter(List<MyPreciousPeriodicalCollectionItem> list) {
        super(list);
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.book_default);
    }

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.item_product;
    }

    @Override
    public void onBindViewHolder(BaseAdapter.ViewHolder holder, int position) {
        final MyPreciousPeriodicalCollectionItem item = mList.get(position);
        // Views are looked up on every bind because the base holder exposes only itemView. The
        // state label is hidden on every bind, so the shared layout shows only image, title and
        // name.
        ImageView img = holder.itemView.findViewById(R.id.img);
        TextView txtSummary = holder.itemView.findViewById(R.id.txt_summary);
        TextView txtState = holder.itemView.findViewById(R.id.txt_state);
        TextView txtPeople = holder.itemView.findViewById(R.id.txt_people);
        Glide.with(mContext).load(item.src).apply(mRequestOptions).into(img);
        txtSummary.setText(item.title);
        txtPeople.setText(item.name);
        txtState.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the item's id under the key product_id.
                Intent intent = new Intent(mContext, MagazineDetailActivity.class);
                intent.putExtra("product_id", item.id);
                mContext.startActivity(intent);
            }
        });
    }

}
