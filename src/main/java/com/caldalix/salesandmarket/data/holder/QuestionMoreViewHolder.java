/*
 * Caches a row's ConstraintLayout root and the count text inside it.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class QuestionMoreViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout container;
    public TextView txtCount;

    public QuestionMoreViewHolder(View itemView) {
        super(itemView);

        container = (ConstraintLayout) itemView;
        // This search starts from container, which is the same object as itemView, so it finds the
        // same view.
        txtCount = (TextView) container.findViewById(R.id.txt_count);
    }
}
