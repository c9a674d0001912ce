/*
 * Binds one order's products into rows showing image, name, price, struck-through original price,
 * count, issue term, goods type and an optional give-to-friend link. OrderAdapter2 creates one of
 * these per order card and installs both click listeners, which are null-checked at click time.
 * The product list is held by reference, not copied, so it must be non-null, and rows show its
 * contents as they are at bind time.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.OrderProduct;
import com.caldalix.salesandmarket.data.holder.OrderProductViewHolder;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.constant.PayType;
import com.caldalix.salesandmarket.util.constant.ProductType;
import com.caldalix.salesandmarket.util.myinterface.OnOrderProductClickListener;

import java.util.List;

public class OrderProductAdapter extends RecyclerView.Adapter<OrderProductViewHolder> {

    private static final String TAG = "OrderProduct";

    /**
     * Taken from the first parent in onCreateViewHolder. Binding uses it, which works because
     * RecyclerView creates a holder before binding it.
     */
    private Context mContext;
    private List<OrderProduct> mList;
    private RequestOptions mRequestOptions;
    private OnOrderProductClickListener mOnOrderProductClickListener;
    private OnGiveToFriendClickListener mOnGiveToFriendClickListener;

    public OrderProductAdapter(List<OrderProduct> list) {
        mList = list;
        // Image options come from ImageUtil and are shared by all rows of this adapter.
        mRequestOptions = ImageUtil.getGlideNewsOptions();
    }

    public void setOnOrderProductClickListener(OnOrderProductClickListener onOrderProductClickListener) {
        mOnOrderProductClickListener = onOrderProductClickListener;
    }

    public void setOnGiveToFriendClickListener(OnGiveToFriendClickListener onGiveToFriendClickListener) {
        mOnGiveToFriendClickListener = onGiveToFriendClickListener;
    }

    @Override
    public OrderProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new OrderProductViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_product, parent, false));
    }

    @Override
    public void onBindViewHolder(OrderProductViewHolder holder, int position) {
        final OrderProduct bean = mList.get(position);
        Glide.with(mContext).load(bean.getSrc()).apply(mRequestOptions).into(holder.img);
        holder.txtTitle.setText(bean.getName());
        // Price text has three forms: gifts show 赠品, cash products show ￥ plus the sale price, and
        // any other pay type shows the score followed by 积分, for example 200积分.
        if (bean.isGift()) {
            holder.txtPrice.setText("赠品");
        } else {
            if (bean.getPaytype() == PayType.CASH) {
                LogUtil.w(TAG, "111111111111111111111111111111");
                holder.txtPrice.setText("￥" + bean.getSalePrice());
            } else {
                LogUtil.w(TAG, "22222222222222222222222222222222");
                holder.txtPrice.setText(bean.getScore() + "积分");
            }
        }
        holder.txtOriginalPrice.setText("￥" + bean.getOriginalPrice());
        // Paint.setFlags replaces the text paint's whole flag set, leaving strike-through as its
        // only flag.
        holder.txtOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.txtCount.setText("×" + bean.getCount());
        // The year is written even though both branches below make the version view invisible.
        holder.txtVersion.setText(bean.getYear() + "");
        String term = "";
        // The term is empty when the minimum issue is empty. It is the single value when minimum
        // and maximum match. Otherwise it is the range, for example "3" and "5" give "3-5".
        if (!TextUtils.isEmpty(bean.getMinQici())) {
            if (bean.getMinQici().equals(bean.getMaxQici())) {
                term = bean.getMinQici();
            } else {
                term = bean.getMinQici() + "-" + bean.getMaxQici();
            }
        }
        // 2: magazine; sub types 1 single issue, 2 first half, 3 second half, 4 whole year
        if (bean.getProducttypes() == ProductType.PERIODICAL) {
            switch (bean.getSubType()) {
                case 1:
                    term += "单期";
                    break;
                case 2:
                    term += "上半年";
                    break;
                case 3:
                    term += "下半年";
                    break;
                case 4:
                    term += "全年";
                    break;
            }
            holder.txtVersion.setVisibility(View.INVISIBLE);
            holder.txtTerm.setVisibility(View.VISIBLE);
        } else {
            // Other product types hide the term view too, so the term text set below is not shown
            // for them.
            holder.txtVersion.setVisibility(View.INVISIBLE);
            holder.txtTerm.setVisibility(View.INVISIBLE);
        }
        holder.txtTerm.setText(term);
        holder.txtType.setText(bean.getGoodsType());
        // Uses GONE rather than INVISIBLE, so rows without the option leave no empty space for the
        // link.
        holder.txtGiveToFriend.setVisibility(bean.isGiveToFriend() ? View.VISIBLE : View.GONE);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnOrderProductClickListener != null) {
                    mOnOrderProductClickListener.onOrderProductClick(bean);
                }
            }
        });
        holder.txtGiveToFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnGiveToFriendClickListener != null) {
                    mOnGiveToFriendClickListener.onGiveToFriendClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Calls size() on the constructor's list, so a null list fails here.
        return mList.size();
    }

    /**
     * Declared here and reused by OrderAdapter2 to pass a tapped product up to its own listener.
     */
    public interface OnGiveToFriendClickListener {
        public void onGiveToFriendClick(OrderProduct orderProduct);
    }

}
