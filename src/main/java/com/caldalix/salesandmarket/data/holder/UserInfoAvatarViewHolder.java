/*
 * Caches an avatar row's CircleImageView, which draws its image clipped to a circle, and its
 * TextView label, both found by id under the row root.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserInfoAvatarViewHolder extends RecyclerView.ViewHolder {

    public CircleImageView img;

    public TextView txt;

    public UserInfoAvatarViewHolder(View itemView) {
        super(itemView);
        img=(CircleImageView) itemView.findViewById(R.id.img);
        txt=(TextView) itemView.findViewById(R.id.txt);
    }
}
