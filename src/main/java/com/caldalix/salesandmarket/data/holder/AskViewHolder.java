/*
 * Finds the teacher image and four text views in a list row once, when the holder is built, so
 * binding code can reuse them. Each cast expects the view with that id to have the matching type.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AskViewHolder extends RecyclerView.ViewHolder {

    public CircleImageView imgTeacher;
    public TextView title;
    public TextView txtAsk;
    public TextView txtAnswer;
    public TextView txtTime;

    public AskViewHolder(View itemView) {
        super(itemView);

        // If the inflated layout has no view with this id, the field is null and the failure shows
        // up only later, when binding code uses it.
        imgTeacher = (CircleImageView) itemView.findViewById(R.id.img_teacher);
        title = (TextView) itemView.findViewById(R.id.title);
        txtAsk = (TextView) itemView.findViewById(R.id.txt_ask);
        txtAnswer = (TextView) itemView.findViewById(R.id.txt_answer);
        txtTime = (TextView) itemView.findViewById(R.id.txt_time);
    }
}
