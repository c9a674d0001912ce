/*
 * Caches the five TextViews of a writer profile block (nickname, gender, education, industry and
 * summary), each found once by id so that binding only sets text.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class WriterDetailInfoViewHolder extends RecyclerView.ViewHolder {

    public TextView txtNickname;

    public TextView txtGender;

    public TextView txtEducation;

    public TextView txtIndustry;

    public TextView txtSummary;

    public WriterDetailInfoViewHolder(View itemView) {
        super(itemView);
        // Only children are looked up, so the root may be any view; an id missing from the layout
        // leaves its field null.
        txtNickname=(TextView) itemView.findViewById(R.id.txt_nickname);
        txtGender=(TextView) itemView.findViewById(R.id.txt_gender);
        txtEducation=(TextView) itemView.findViewById(R.id.txt_education);
        txtIndustry=(TextView) itemView.findViewById(R.id.txt_industry);
        txtSummary=(TextView) itemView.findViewById(R.id.txt_summary);
    }
}
