/*
 * Looks up the name and content TextViews once, when the holder is built, so binding code sets
 * their text directly instead of searching the row each time.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

/**
 * A reply line (item_comment2): poster name followed by the reply text.
 */
public class CommentViewHolder extends RecyclerView.ViewHolder {

    public TextView txtName;
    public TextView txtContent;

    public CommentViewHolder(View itemView) {
        super(itemView);
        txtName = (TextView) itemView.findViewById(R.id.txt_name);
        txtContent = (TextView) itemView.findViewById(R.id.txt_content);
    }
}
