/*
 * Shows top-level comments, each row with an avatar, name, text, time, a reply action and a nested
 * list of replies. convert binds one Comment1 row and builds a fresh vertical layout manager and
 * Comment2Adapter over that comment's reply list each time. Reply taps pass the comment's id to
 * the listener set through setOnIdClickListener.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Comment1;
import com.caldalix.salesandmarket.util.myinterface.OnIdClickListener;

public class CommentAdapter2 extends BaseQuickAdapter<Comment1, BaseViewHolder> {

    /**
     * Avatar placeholder shown while the image loads.
     */
    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.teacher_default);
    private OnIdClickListener mOnIdClickListener;

    public CommentAdapter2() {
        super(R.layout.item_comment, null);
    }

    public void setOnIdClickListener(OnIdClickListener onIdClickListener) {
        mOnIdClickListener = onIdClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Comment1 item) {
        Glide.with(mContext)
                .load(item.getSrc())
                .apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.img));
        String name = item.getName();
        // Null or empty names are shown as "匿名用户".
        if (TextUtils.isEmpty(name)) {
            name = "匿名用户";
        }
        helper.setText(R.id.txt_name, name);
        helper.setText(R.id.txt_comment, item.getContent());
        helper.setText(R.id.txt_time, item.getTime());
        // The listener field is read at click time, so a listener set after binding still receives
        // the tap.
        helper.getView(R.id.txt_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnIdClickListener != null) {
                    mOnIdClickListener.onClick(item.getId());
                }
            }
        });

        RecyclerView recyclerView = helper.getView(R.id.recycler);
        // A new layout manager and adapter on each bind replace those left by the previous item in
        // a recycled row.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Comment2Adapter adapter = new Comment2Adapter(item.getList());
        recyclerView.setAdapter(adapter);
    }
}
