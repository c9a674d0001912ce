/*
 * Wraps a RecyclerView row whose root view must itself be a Button, exposed as btn for binding.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

public class SettingBtnViewHolder extends RecyclerView.ViewHolder {

    public Button btn;

    public SettingBtnViewHolder(View itemView) {
        super(itemView);
        btn=(Button) itemView;
    }
}
