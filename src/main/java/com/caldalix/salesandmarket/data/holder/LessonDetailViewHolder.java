/*
 * Caches the title, play count and date text views and a content view of a lesson detail row,
 * found once when the holder is built.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class LessonDetailViewHolder extends RecyclerView.ViewHolder {

    public TextView txtTitle;
    public TextView txtPlays;
    public TextView txtDate;
    public WebView txtContent;

    public LessonDetailViewHolder(View itemView) {
        super(itemView);

        txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
        txtPlays = (TextView) itemView.findViewById(R.id.txt_plays);
        txtDate = (TextView) itemView.findViewById(R.id.txt_date);
        // txtContent holds a WebView, so the layout's txt_content view must be a WebView or this
        // cast throws.
        txtContent = (WebView) itemView.findViewById(R.id.txt_content);
    }
}
