/*
 * Shows UserCenter2 entries as rows of icon text plus a title, and turns a tap into navigation by
 * matching the row's title string. The Context is captured from the first parent seen in
 * onCreateViewHolder and reused by every click handler to start activities. Most titles open a
 * fixed activity, while the customer-service title is handed to an optional
 * OnCustomerClickListener that the host installs through setOnCustomerClickListener.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.UserCenter2;
import com.caldalix.salesandmarket.data.holder.UserCenter3ViewHolder;
import com.caldalix.salesandmarket.ui.AppPosterActivity;
import com.caldalix.salesandmarket.ui.MyFavorite2Activity;
import com.caldalix.salesandmarket.ui.MyNoteActivity;
import com.caldalix.salesandmarket.ui.MyOrderActivity;
import com.caldalix.salesandmarket.ui.MyPreciousActivity;
import com.caldalix.salesandmarket.ui.MyScoresActivity;

import java.util.List;

public class UserCenter2Adapter extends RecyclerView.Adapter<UserCenter3ViewHolder> {
    /**
     * Taken lazily from the parent on first view creation; click handlers read it later, which
     * works because a holder is always created before it is bound.
     */
    private Context mContext;
    private List<UserCenter2> mList;
    /**
     * Optional; when it is null, tapping the "联系客服" row does nothing.
     */
    private OnCustomerClickListener mOnCustomerClickListener;

    public UserCenter2Adapter(List<UserCenter2> list) {
        mList = list;
    }

    public void setOnCustomerClickListener(OnCustomerClickListener onCustomerClickListener) {
        mOnCustomerClickListener = onCustomerClickListener;
    }

    @Override
    public UserCenter3ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new UserCenter3ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_center_3, parent, false));
    }

    @Override
    public void onBindViewHolder(UserCenter3ViewHolder holder, int position) {
        final UserCenter2 bean = mList.get(position);
        final String title = bean.getText();
        // The icon is a text view, so both its glyph text and its size come from the bean.
        holder.img.setText(bean.getIconText());
        holder.img.setTextSize(bean.getIconTextSize());
        holder.txt.setText(title);

        // The listener is set again on every bind, so a recycled holder routes by the title of the
        // item it now shows, not an earlier one.
        holder.constraint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Routing depends on the exact display title; a title not listed here does nothing
                // on tap, and a null title makes the String switch throw NullPointerException.
                switch (title) {
                    case "我的积分":
                        mContext.startActivity(new Intent(mContext, MyScoresActivity.class));
                        break;
                    case "我的订单":
                        mContext.startActivity(new Intent(mContext, MyOrderActivity.class));
                        break;
                    case "我的收藏":
                        mContext.startActivity(new Intent(mContext, MyFavorite2Activity.class));
                        break;
                    case "联系客服":
                        if (mOnCustomerClickListener != null) {
                            mOnCustomerClickListener.onCustomerClick();
                        }
                        break;
                    case "我的宝贝":
                        mContext.startActivity(new Intent(mContext, MyPreciousActivity.class));
                        break;
                    case "我的笔记":
                        intent = new Intent(mContext, MyNoteActivity.class);
                        // The flag false is passed under the key "is_home"; the other targets get
                        // no extras.
                        intent.putExtra("is_home", false);
                        mContext.startActivity(intent);
                        break;
                    case "推荐销售与市场给好友":
                        intent = new Intent(mContext, AppPosterActivity.class);
                        mContext.startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Implemented by the host so the customer-service row can be handled outside the adapter.
     */
    public interface OnCustomerClickListener {
        void onCustomerClick();
    }
}
