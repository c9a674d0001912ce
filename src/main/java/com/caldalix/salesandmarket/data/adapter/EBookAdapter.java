/*
 * A plain RecyclerView adapter that shows e-books from a caller-held list and opens
 * EBookContentTableActivity for the tapped book. The inner ViewHolder looks up the row's views
 * once per inflation, so binds reuse them instead of searching again. The product id from
 * setProductId is read only when a row is tapped. A value set after binding therefore still
 * reaches the launched screen, and until it is set the field holds 0.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.EBook;
import com.caldalix.salesandmarket.ui.EBookContentTableActivity;

import java.util.List;

public class EBookAdapter extends RecyclerView.Adapter<EBookAdapter.ViewHolder> {

    private Context mContext;
    private List<EBook> mList;
    private RequestOptions mRequestOptions;
    private int mProductId;

    public EBookAdapter(List<EBook> list) {
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.book_default);
        mList = list;
    }

    public void setProductId(int productId) {
        mProductId = productId;
    }

    @Override
    public EBookAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_ebook, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final EBook bean = mList.get(position);
        Glide.with(mContext)
                .load(bean.getSrc())
                .apply(mRequestOptions)
                .into(holder.img);
        // The row's views are reused for book data: title in the summary view, version in the
        // people view, and year in the price view.
        holder.txtSummary.setText(bean.getTitle());
        holder.txtPeople.setText(bean.getVersion());
        holder.txtPrice.setText(bean.getYear());

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Four extras go out: the bean's qici id as PUB_ID, the cover URL, the book title,
                // and this adapter's current product id.
                Intent intent = new Intent(mContext, EBookContentTableActivity.class);
                intent.putExtra("PUB_ID", bean.getQiciId());
                intent.putExtra("IMG_URL", bean.getSrc());
                intent.putExtra("BOOK_NAME", bean.getTitle());
                intent.putExtra("PRODUCT_ID", mProductId);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The holder is a non-static inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        TextView txtSummary;
        TextView txtPeople;
        TextView txtPrice;
        ConstraintLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated root is cast directly, so it must be a ConstraintLayout; it serves as
            // the click target for the whole row.
            container = (ConstraintLayout) itemView;
            img = (ImageView) itemView.findViewById(R.id.img);
            txtSummary = (TextView) itemView.findViewById(R.id.txt_summary);
            txtPeople = (TextView) itemView.findViewById(R.id.txt_people);
            txtPrice = (TextView) itemView.findViewById(R.id.txt_price);
        }
    }
}
