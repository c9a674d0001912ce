/*
 * Shows play-history entries with a thumbnail, course and lesson titles, a time string and the
 * share already played. It does not delete or resume anything itself. The delete icon and the row
 * each pass the tapped PlayHistory to a listener set from outside, and when no listener is set the
 * tap is ignored.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.PlayHistory;

public class PlayHistoryAdapter2 extends BaseQuickAdapter<PlayHistory, BaseViewHolder> {

    /**
     * Built once in the constructor and reused for every row, so all thumbnails share the same
     * placeholder.
     */
    private RequestOptions mRequestOptions;
    private OnDeleteClickListener mOnDeleteClickListener;
    private OnContinueClickListener mOnContinueClickListener;

    /**
     * Receives the entry whose delete icon was tapped.
     */
    public interface OnDeleteClickListener {
        void onDeleteClickListener(PlayHistory playHistory);
    }

    /**
     * Receives the entry whose row was tapped.
     */
    public interface OnContinueClickListener {
        void onContinueClick(PlayHistory playHistory);
    }

    public PlayHistoryAdapter2() {
        super(R.layout.item_play_history, null);
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.teacher_default);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.mOnDeleteClickListener = onDeleteClickListener;
    }

    public void setOnContinueClickListener(OnContinueClickListener onContinueClickListener) {
        this.mOnContinueClickListener = onContinueClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final PlayHistory item) {
        Glide.with(mContext)
                .load(item.imgUrl)
                .apply(mRequestOptions)
                .into((ImageView) helper.getView(R.id.img));

        helper.setText(R.id.txt_title, item.courseTitle);
        helper.setText(R.id.txt_teacher, item.lessonTitle);
        helper.setText(R.id.txt_clock, item.clock);
        // The raw value goes between a fixed prefix and a percent sign; for example, 35 is shown
        // as the prefix followed by 35%.
        helper.setText(R.id.txt_has_played_percent, "已播 : " + item.hasPlayedPercent + "%");


        // 删除
        helper.getView(R.id.icon_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both listeners capture the item from this bind, so a recycled row always reports
                // the entry it currently shows.
                if (mOnDeleteClickListener != null) {
                    mOnDeleteClickListener.onDeleteClickListener(item);
                }
            }
        });

        // 继续播放
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnContinueClickListener != null) {
                    mOnContinueClickListener.onContinueClick(item);
                }
            }
        });
    }
}
