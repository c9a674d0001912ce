/*
 * Quick adapter that shows each friend's avatar in a circular image, along with name, time, phone
 * and registration source.
 */
package com.caldalix.salesandmarket.data.adapter;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Friend;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendAdapter2 extends BaseQuickAdapter<Friend, BaseViewHolder> {

    public FriendAdapter2() {
        super(R.layout.item_friend, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Friend item) {
        Glide.with(mContext).load(item.getAvatar()).into((CircleImageView) helper.getView(R.id.imgAvatar));
        // Each setText returns the same holder, which lets the calls chain. The source gets a
        // label prefix, so a source of web shows as 注册来源：web.
        helper.setText(R.id.txtName, item.getName()).setText(R.id.txtTime, item.getTime())
                .setText(R.id.txtPhone, item.getPhone()).setText(R.id.txtSource, "注册来源：" + item.getSource());
    }
}
