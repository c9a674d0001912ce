/*
 * Lists the products of an order being confirmed, each row showing a picture, title, names, unit
 * price, quantity, subtotal and a nested list of gifts. Each row's pay type picks the price form:
 * cash shows amounts with two decimals after "￥", and any other pay type shows whole points after
 * "积分：". The nested gift list gets a new layout manager and ConfirmPeriodicalProductGiftAdapter on
 * every bind. The product list is held by reference and read on every call.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.ConfirmPeriodicalProduct;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.constant.PayType;

import java.text.DecimalFormat;
import java.util.List;

public class ConfirmOrderProductAdapter extends RecyclerView.Adapter<ConfirmOrderProductAdapter.ViewHolder> {

    private List<ConfirmPeriodicalProduct> mList;

    private Context mContext;

    /**
     * Glide options from ImageUtil, applied to every product picture.
     */
    private RequestOptions mRequestOptions = ImageUtil.getGlideNewsOptions();

    public ConfirmOrderProductAdapter(List<ConfirmPeriodicalProduct> list) {
        mList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured once from the first parent and reused for every later inflation.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_confirm_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ConfirmPeriodicalProduct entity = mList.get(position);
        Glide.with(mContext)
                .load(entity.getProductpic())
                .apply(mRequestOptions)
                .into(holder.imageView);
        holder.tvTitle.setText(entity.getProductname());
        holder.tvArtist.setText(entity.getNames());
        // Only PayType.CASH counts as cash; every other value takes the points branch.
        if (entity.getPayType() == PayType.CASH) {
            holder.tvRmb.setText("￥");
            // DecimalFormat "0.00" always shows two decimals and rounds half-even, so a price of
            // 12.5 shows as "12.50".
            holder.tvUnitPrice.setText(String.valueOf(new DecimalFormat("0.00").format(entity.getBuyprice())));
            holder.tvSubRmb.setText("￥");
            // The subtotal is price times count, computed before formatting: 12.5 × 3 = 37.5 shows
            // as "37.50".
            holder.tvSubPrice.setText(String.valueOf(new DecimalFormat("0.00").format(entity.getBuyprice() * entity.getCount())));
        } else {
            holder.tvRmb.setText("积分：");
            // Casting to int drops the fraction rather than rounding, so 12.9 points show as "12".
            holder.tvUnitPrice.setText(String.valueOf((int) entity.getBuyprice()));
            holder.tvSubRmb.setText("积分：");
            // The cast comes after the multiplication: 12.9 × 3 = 38.7 shows as "38", not 12 × 3 =
            // 36.
            holder.tvSubPrice.setText(String.valueOf((int) (entity.getBuyprice() * entity.getCount())));
        }
        // A count of 3 shows as "×3" here and as "共3件商品" in the summary line.
        holder.tvCount.setText("×" + entity.getCount());
        holder.tvSubCount.setText("共" + entity.getCount() + "件商品");     // 统计商品数量

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // New manager and adapter each time, so a recycled row does not keep the previous
        // product's gifts.
        holder.recyclerGifts.setLayoutManager(layoutManager);
        ConfirmPeriodicalProductGiftAdapter adapter = new ConfirmPeriodicalProductGiftAdapter(entity.getGiftList());
        holder.recyclerGifts.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created, so binding does no view
     * searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView tvTitle;
        TextView tvArtist;
        TextView tvUnitPrice;
        TextView tvSubCount;
        TextView tvSubPrice;
        TextView tvCount;
        RecyclerView recyclerGifts;
        TextView tvRmb;
        TextView tvSubRmb;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvArtist = itemView.findViewById(R.id.tv_artist);
            tvUnitPrice = itemView.findViewById(R.id.tv_unit_price);
            tvCount = itemView.findViewById(R.id.tv_count);
            tvSubCount = itemView.findViewById(R.id.tv_sub_count);
            tvSubPrice = itemView.findViewById(R.id.tv_sub_price);
            recyclerGifts = itemView.findViewById(R.id.recycler_gifts);
            tvRmb = itemView.findViewById(R.id.tv_rmb);
            tvSubRmb = itemView.findViewById(R.id.tv_sub_rmb);
        }
    }
}
