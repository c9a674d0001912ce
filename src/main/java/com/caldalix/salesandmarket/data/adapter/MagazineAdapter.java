/*
 * Shows magazines as cover-and-title tiles in the shared item_magazine layout, loading covers
 * through Glide with a placeholder. A tap opens one of two screens, depending on whether the
 * magazine has an electronic version that the user has bought. The context is cached from the
 * first parent and used for both Glide and the launch.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Magazine;
import com.caldalix.salesandmarket.data.holder.PlateViewHolder;
import com.caldalix.salesandmarket.ui.EBookContentTableActivity;
import com.caldalix.salesandmarket.ui.MagazineDetailActivity;

import java.util.List;

public class MagazineAdapter extends RecyclerView.Adapter<PlateViewHolder> {

    private RequestOptions mRequestOptions;
    private List<Magazine> mList;
    private Context mContext;

    public MagazineAdapter(List<Magazine> list) {
        mRequestOptions = new RequestOptions().placeholder(R.drawable.magazine_default);
        this.mList = list;
    }

    @Override
    public PlateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached on first creation because onBindViewHolder needs a context for Glide and
        // startActivity.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new PlateViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_magazine, parent, false));
    }

    @Override
    public void onBindViewHolder(PlateViewHolder holder, int position) {

        final Magazine bean = mList.get(position);

        // The placeholder from the constructor shows while the cover loads or if no image arrives.
        Glide.with(mContext).load(bean.getSrc()).apply(mRequestOptions).into(holder.img);
        holder.txt.setText(bean.getText());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold. For example, hasEVersion true with bought false takes
                // the else branch and opens the detail page, and so does bought true with no
                // e-version.
                if (bean.isHasEVersion() && bean.isBought()) {
                    Intent intent = new Intent(mContext, EBookContentTableActivity.class);
                    // The e-book screen gets the period id, cover URL, title and product id. It
                    // uses upper-case keys, while the detail branch below uses lower-case
                    // product_id.
                    intent.putExtra("PUB_ID", bean.getPeriodId());
                    intent.putExtra("IMG_URL", bean.getSrc());
                    intent.putExtra("BOOK_NAME", bean.getText());
                    intent.putExtra("PRODUCT_ID", bean.getId());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, MagazineDetailActivity.class);
                    intent.putExtra("product_id", bean.getId());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

}
