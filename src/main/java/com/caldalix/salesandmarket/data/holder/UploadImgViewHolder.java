package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

/**
 * Upload row (common_item_upload_img): a label and the picked image, which is also the click
 * target.
 */
public class UploadImgViewHolder extends RecyclerView.ViewHolder {

    public ImageView img;
    public TextView txt;

    public UploadImgViewHolder(View itemView) {
        super(itemView);
        img = (ImageView) itemView.findViewById(R.id.img);
        txt = (TextView) itemView.findViewById(R.id.txt);
    }
}
