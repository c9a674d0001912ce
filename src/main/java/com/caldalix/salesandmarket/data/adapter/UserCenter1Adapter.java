/*
 * Builds the user-center menu from UserCenter1 entries. Each entry's layout type picks one of two
 * row styles: an image icon loaded by Glide, or a text glyph with its own color. Both styles
 * report a tap by passing the entry's title to the listener set through
 * setOnUserCenter1ClickListener, so the title is the only value the listener receives.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.UserCenter1;
import com.caldalix.salesandmarket.data.holder.UserCenter1ViewHolder;
import com.caldalix.salesandmarket.data.holder.UserCenter2ViewHolder;
import com.caldalix.salesandmarket.ui.MyFragment;

import java.util.List;

public class UserCenter1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<UserCenter1> mList;
    /**
     * Null until it is set; taps are ignored while it is unset.
     */
    private MyFragment.OnUserCenter1ClickListener mOnUserCenter1ClickListener;

    public void setOnUserCenter1ClickListener(MyFragment.OnUserCenter1ClickListener onUserCenter1ClickListener) {
        mOnUserCenter1ClickListener = onUserCenter1ClickListener;
    }

    public UserCenter1Adapter(List<UserCenter1> list) {
        this.mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }

        // Only TYPE_ICON gets the icon layout, and every other layout type falls back to the
        // text-glyph layout; onBindViewHolder tells the two apart by holder class.
        switch (viewType) {
            case UserCenter1.TYPE_ICON:
                return new UserCenter1ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_center_1, parent, false));
        }
        return new UserCenter2ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_center_2, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserCenter1 bean = mList.get(position);
        // Final so that the click listeners bound below report the title of the entry this row was
        // last bound to.
        final String title = bean.getTitle();

        if (holder instanceof UserCenter1ViewHolder) {
            final UserCenter1ViewHolder userCenter1ViewHolder = (UserCenter1ViewHolder) holder;

            Glide.with(mContext).load(bean.getDrawableId()).into(userCenter1ViewHolder.img);
            userCenter1ViewHolder.txt.setText(title);

            userCenter1ViewHolder.constraint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnUserCenter1ClickListener != null) {
                        mOnUserCenter1ClickListener.OnUserCenter1Click(title);
                    }
                }
            });

        } else if (holder instanceof UserCenter2ViewHolder) {
            final UserCenter2ViewHolder userCenter2ViewHolder = (UserCenter2ViewHolder) holder;

            // In this style the img view is a text view that holds the entry's glyph text, tinted
            // with the entry's color.
            userCenter2ViewHolder.img.setText(bean.getContent());
            // getTextColor must return a color resource id, because it is resolved through
            // getResources.
            userCenter2ViewHolder.img.setTextColor(mContext.getResources().getColor(bean.getTextColor()));
            userCenter2ViewHolder.txt.setText(title);

            userCenter2ViewHolder.constraint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnUserCenter1ClickListener != null) {
                        mOnUserCenter1ClickListener.OnUserCenter1Click(title);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry's layout type becomes the view type that onCreateViewHolder switches on.
        return mList.get(position).getLayoutType();
    }
}
