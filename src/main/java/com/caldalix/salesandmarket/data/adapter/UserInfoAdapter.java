/*
 * Renders a list of UserInfo fields using three layouts: getItemViewType returns each bean's
 * layout type, and onCreateViewHolder maps it to a layout and holder class. The two text types
 * share UserInfoTextViewHolder, and any other value gets the avatar holder. onBindViewHolder
 * branches on the holder's class rather than the view type. Taps are reported to a ChangeUserInfo
 * callback with a key naming the field: the fixed string "头像" for the avatar row, or the row's
 * title for text rows.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.UserInfo;
import com.caldalix.salesandmarket.data.holder.UserInfoAvatarViewHolder;
import com.caldalix.salesandmarket.data.holder.UserInfoTextViewHolder;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.myinterface.ChangeUserInfo;

import java.util.List;

public class UserInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<UserInfo> mList;
    private ChangeUserInfo mChangeUserInfo;
    /**
     * Built once and reused for every avatar load; avatar_default is shown while the image loads.
     */
    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.avatar_default);

    public UserInfoAdapter(List<UserInfo> list) {
        mList = list;
    }

    public void setChangeUserInfo(ChangeUserInfo changeUserInfo) {
        mChangeUserInfo = changeUserInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }

        // Text input and text area differ only in the inflated layout; any other type falls
        // through to the avatar layout below.
        switch (viewType) {
            case UserInfo.TYPE_TEXT_INPUT:
                return new UserInfoTextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_info_text_input, parent, false));
            case UserInfo.TYPE_TEXT_AREA:
                return new UserInfoTextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_info_text_area, parent, false));
        }
        return new UserInfoAvatarViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_info_avatar, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserInfo bean = mList.get(position);
        final String title = bean.getTitle();
        if (holder instanceof UserInfoAvatarViewHolder) {
            UserInfoAvatarViewHolder viewHolder = (UserInfoAvatarViewHolder) holder;
            viewHolder.txt.setText(title);
            // Glide loads the bean's source into the avatar image, using the shared placeholder
            // options.
            Glide.with(mContext).load(bean.getSrc()).apply(mRequestOptions).into(viewHolder.img);

            viewHolder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mChangeUserInfo != null) {
                        // The avatar row always reports the fixed key, whatever its title says.
                        mChangeUserInfo.changeUserInfo("头像");
                    }
                }
            });
        } else if (holder instanceof UserInfoTextViewHolder) {
            UserInfoTextViewHolder viewHolder = (UserInfoTextViewHolder) holder;
            // The label gets " :" appended, so a title "Name" shows as "Name :".
            viewHolder.txt.setText(title + " :");
            viewHolder.txtValue.setText(bean.getValue());

            // Both branches are needed because a recycled holder may still carry the margin of an
            // earlier item; rows without hasTopMargin must have it reset.
            if (bean.hasTopMargin()) {
                Utility.setTopMargin(viewHolder.constraint);
            } else {
                Utility.resetTopMargin(viewHolder.constraint);
            }

            viewHolder.constraint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mChangeUserInfo != null) {
                        // Reports the bare title, without the " :" suffix shown on screen.
                        mChangeUserInfo.changeUserInfo(title);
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
        // The value returned here arrives as viewType in onCreateViewHolder.
        return mList.get(position).getLayoutType();
    }

    private void setTopMargin(ConstraintLayout view) {
        // The cast assumes the view's parent is a RecyclerView; the 30 set below is in pixels, as
        // layout margins are.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin = 30;
        view.setLayoutParams(layoutParams);
    }


}
