/*
 * Lists downloaded lessons with cover, title, duration, size and playback progress. Two kinds of
 * tap go to one OnDeleteClickListener: the delete icon calls onDeleteClick, and a tap anywhere
 * else on the row calls onPlayClick. The text fields are read directly from the DownloadedLesson
 * bean and passed to setText unchanged.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.DownloadedLesson;

public class DownloadedLessonAdapter2 extends BaseQuickAdapter<DownloadedLesson, BaseViewHolder> {

    private RequestOptions mRequestOptions;
    private OnDeleteClickListener mOnDeleteClickListener;

    /**
     * This one interface carries both the delete and the play callback, so a single listener
     * instance serves both taps.
     */
    public interface OnDeleteClickListener {
        void onDeleteClick(DownloadedLesson downloadedLesson);
        void onPlayClick(DownloadedLesson downloadedLesson);
    }

    public DownloadedLessonAdapter2() {
        super(R.layout.item_downloaded_lesson, null);
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.teacher_default);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        mOnDeleteClickListener = onDeleteClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final DownloadedLesson item) {
        Glide.with(mContext)
                .load(item.imgUrl)
                .apply(mRequestOptions)
                .into(((ImageView) helper.getView(R.id.img)));
        helper.setText(R.id.txt_title, item.title);
        helper.setText(R.id.txt_clock, item.duration);
        helper.setText(R.id.txt_size, item.size);
        helper.setText(R.id.txt_has_played_percent, item.progress);
        // Listeners are re-created on each bind so they capture the current item. The clickable
        // delete icon handles its own tap, so a delete tap does not also reach the row's play
        // listener.
        helper.getView(R.id.icon_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteClickListener != null) {
                    mOnDeleteClickListener.onDeleteClick(item);
                }
            }
        });

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (mOnDeleteClickListener != null) {
                    mOnDeleteClickListener.onPlayClick(item);
                }
            }
        });
    }
}
