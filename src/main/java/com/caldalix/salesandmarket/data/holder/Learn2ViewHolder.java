/*
 * Caches the eleven child views of a learning-record row: time, teacher image, course type, link
 * text, title, content, duration, plus a text and image pair for playing and another for the
 * document. Every lookup runs once per holder, and each cast expects the layout's view with that
 * id to have the stated type.
 */
package com.caldalix.salesandmarket.data.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class Learn2ViewHolder extends RecyclerView.ViewHolder {

    public TextView txtTime;
    public CircleImageView imgTeacher;
    public TextView txtCourseType;
    public TextView txtToLesson;
    public TextView txtCourseTitle;
    public TextView txtContent;
    public TextView txtDuration;
    public TextView txtPlay;
    public ImageView imgPlay;
    public TextView txtDoc;
    public ImageView imgDoc;

    public Learn2ViewHolder(View itemView) {
        super(itemView);

        txtTime = (TextView) itemView.findViewById(R.id.txt_time);
        // The teacher image must be a CircleImageView, unlike imgPlay and imgDoc, which only need
        // to be ImageView.
        imgTeacher = (CircleImageView) itemView.findViewById(R.id.img_teacher);
        txtCourseType = (TextView) itemView.findViewById(R.id.txt_course_type);
        txtToLesson = (TextView) itemView.findViewById(R.id.txt_to_lesson);
        txtCourseTitle = (TextView) itemView.findViewById(R.id.txt_course_title);
        txtContent = (TextView) itemView.findViewById(R.id.txt_content);
        txtDuration = (TextView) itemView.findViewById(R.id.txt_duration);
        txtPlay = (TextView) itemView.findViewById(R.id.txt_play);
        imgPlay = (ImageView) itemView.findViewById(R.id.img_play);
        txtDoc = (TextView) itemView.findViewById(R.id.txt_doc);
        imgDoc = (ImageView) itemView.findViewById(R.id.img_doc);
    }
}
