/*
 * Caches a question row's ConstraintLayout root, name, watcher count, content, round image,
 * watcher price and ask button. Its fields and id lookups match QuestionViewHolder, so both
 * holders need a layout with the same ids and view types.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class QuestionTextViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout container;
    public TextView txtName;
    public TextView txtWatcherCount;
    public TextView txtContent;
    public CircleImageView img;
    public TextView txtWatcherPrice;
    public Button btnAsk;

    public QuestionTextViewHolder(View itemView) {
        super(itemView);

        // The root must be a ConstraintLayout, and btn_ask must be a Button, or the matching cast
        // throws.
        container = (ConstraintLayout) itemView;

        txtName = (TextView) itemView.findViewById(R.id.txt_name);
        txtWatcherCount = (TextView) itemView.findViewById(R.id.txt_watcher_count);
        txtContent = (TextView) itemView.findViewById(R.id.txt_content);
        img = (CircleImageView) itemView.findViewById(R.id.img);
        txtWatcherPrice = (TextView) itemView.findViewById(R.id.txt_watcher_price);
        btnAsk = (Button) itemView.findViewById(R.id.btn_ask);
    }
}
