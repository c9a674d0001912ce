/*
 * Lists replies under a comment in a plain RecyclerView, one row per Comment from a list held by
 * reference, each row showing the author name and the text. onCreateViewHolder inflates the single
 * row layout, and onBindViewHolder fills it from the list position.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Comment;
import com.caldalix.salesandmarket.data.holder.CommentViewHolder;

import java.util.List;

public class Comment2Adapter extends RecyclerView.Adapter<CommentViewHolder> {

    private List<Comment> mList;
    private Context mContext;

    public Comment2Adapter(List<Comment> list) {
        mList = list;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured once from the first parent and reused for every later inflation.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new CommentViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.item_comment2, parent, false));
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
        Comment bean = mList.get(position);
        // The name gets a trailing " :", so "abc" becomes "abc :". A null name clears the view's
        // current text.
        if (bean.getName() != null) {
            holder.txtName.setText(bean.getName() + " :");
        } else {
            holder.txtName.setText("");
        }
        // Content is set on every bind, so a recycled row never keeps old text.
        holder.txtContent.setText(bean.getContent());
    }


    @Override
    public int getItemCount() {
        // Read live from the shared list, so callers that change the list must notify the adapter.
        return mList.size();
    }

}
