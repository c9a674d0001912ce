/*
 * Builds a settings screen from a list of Setting rows. Each row's getLayoutType value picks one
 * of four layouts: switch, button, labelled text value, or arrow as the fallback. getItemViewType
 * hands that value to onCreateViewHolder, which inflates the matching holder. onBindViewHolder
 * then tells the holders apart by class rather than by the type value. Arrow and button rows send
 * their title to the ChangeUserInfo callback when tapped, while switch and text rows only display
 * content.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Setting;
import com.caldalix.salesandmarket.data.holder.SettingArrowViewHolder;
import com.caldalix.salesandmarket.data.holder.SettingBtnViewHolder;
import com.caldalix.salesandmarket.data.holder.SettingSwitchViewHolder;
import com.caldalix.salesandmarket.data.holder.UserInfoTextViewHolder;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.myinterface.ChangeUserInfo;

import java.util.List;

public class SettingAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<Setting> mList;
    /**
     * Optional callback; taps on arrow and button rows are ignored while it is null.
     */
    private ChangeUserInfo mChangeUserInfo;
    private Context mContext;

    public SettingAdapter(List<Setting> list) {
        mList = list;
    }

    public void setChangeUserInfo(ChangeUserInfo changeUserInfo) {
        mChangeUserInfo = changeUserInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context is cached from the first parent and reused for all later inflates.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // 2: switch, 3: button, 4: user info text; anything else uses the arrow layout
        switch (viewType) {
            case Setting.TYPE_SWITCH:
                return new SettingSwitchViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_switch, parent, false));
            case Setting.TYPE_BUTTON:
                return new SettingBtnViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_btn, parent, false));
            case Setting.TYPE_TEXT:
                return new UserInfoTextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user_info_text_input, parent, false));
            default:
                break;
        }
        // Reached from the default branch, so any unmatched layout type gets the arrow row.
        return new SettingArrowViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_setting_arrow, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // title is final so the click listeners below capture this row's title. The callback uses
        // the title to tell which row was tapped.
        final Setting bean = mList.get(position);
        final String title = bean.getTitle();
        if (holder instanceof SettingArrowViewHolder) {
            SettingArrowViewHolder viewHolder = (SettingArrowViewHolder)holder;
            viewHolder.txt.setText(title);
            // The margin is set or reset on every bind because holders are recycled. Only setting
            // it when true would leave a stray top margin on a reused row.
            if (bean.hasTopMargin()){
                Utility.setTopMargin(viewHolder.constraint);
            } else {
                Utility.resetTopMargin(viewHolder.constraint);
            }
            viewHolder.constraint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mChangeUserInfo != null) {
                        mChangeUserInfo.changeUserInfo(title);
                    }
                }
            });
        } else if (holder instanceof SettingSwitchViewHolder) {
            SettingSwitchViewHolder viewHolder = (SettingSwitchViewHolder)holder;
            viewHolder.txt.setText(title);
            if (bean.hasTopMargin()){
                Utility.setTopMargin(viewHolder.constraint);
            } else {
                Utility.resetTopMargin(viewHolder.constraint);
            }
        } else if (holder instanceof SettingBtnViewHolder) {
            SettingBtnViewHolder viewHolder = (SettingBtnViewHolder)holder;
            // Button rows take no text from the Setting; only the click is bound, and it reports
            // the row's title.
            viewHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mChangeUserInfo != null) {
                        mChangeUserInfo.changeUserInfo(title);
                    }
                }
            });
        } else if (holder instanceof UserInfoTextViewHolder) {
            // Text rows show the title beside getValue and get no click listener here.
            UserInfoTextViewHolder viewHolder = (UserInfoTextViewHolder)holder;
            viewHolder.txt.setText(title);
            viewHolder.txtValue.setText(bean.getValue());
            if (bean.hasTopMargin()){
                Utility.setTopMargin(viewHolder.constraint);
            } else {
                Utility.resetTopMargin(viewHolder.constraint);
            }
        }
    }

    @Override
    public int getItemCount(){
        return mList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // The row's layout type doubles as the view type, so only rows with the same type share
        // recycled holders.
        return mList.get(position).getLayoutType();
    }
}
