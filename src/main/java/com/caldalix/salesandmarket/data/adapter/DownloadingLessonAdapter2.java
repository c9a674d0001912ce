/*
 * Shows lessons that are downloading or paused, each with a downloaded/total size line and a
 * start/pause toggle icon. Each bind formats both byte counts with StringUtil.formatFileSize and
 * picks the icon from isDownloading. Both taps go to OnDownloadClickListener through callbacks
 * that take no arguments, so they carry no reference to the tapped row.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.joanzapata.iconify.widget.IconTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.DownloadingLesson;
import com.caldalix.salesandmarket.util.StringUtil;

public class DownloadingLessonAdapter2 extends BaseQuickAdapter<DownloadingLesson, BaseViewHolder> {

    private RequestOptions mRequestOptions;
    private OnDownloadClickListener mOnDownloadClickListener;

    public interface OnDownloadClickListener {
        void onDownloadClick();
        void onDeleteClick();
    }

    public DownloadingLessonAdapter2() {
        super(R.layout.item_downloading_lesson, null);
        mRequestOptions = new RequestOptions()
                .placeholder(R.drawable.teacher_default);
    }

    public void setOnDownloadClickListener(OnDownloadClickListener onDownloadClickListener) {
        mOnDownloadClickListener = onDownloadClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, final DownloadingLesson item) {
        RoundedImageView img = (RoundedImageView) helper.getView(R.id.img);
        Glide.with(mContext)
                .load(item.imgUrl)
                .apply(mRequestOptions)
                .into(img);

        helper.setText(R.id.txt_title, item.title);

        // The progress text is the downloaded size, a slash and the total size, each formatted
        // separately.
        String downloadSize = StringUtil.formatFileSize(item.downloadedSize);
        String totalSize = StringUtil.formatFileSize(item.totalSize);
        helper.setText(R.id.txt_progress, downloadSize + "/" + totalSize);

        helper.setText(R.id.txt_clock, item.duration);
        ImageView imgStart = (ImageView) helper.getView(R.id.img_start);
        // The pause icon shows while isDownloading is true and the play icon otherwise. The icon
        // is set in both branches so a recycled row never keeps a stale one.
        if (item.isDownloading) {
            imgStart.setImageResource(R.drawable.ic_pause_black_36dp);
        }
        else {
            imgStart.setImageResource(R.drawable.ic_play_arrow_black_36dp);
        }
        // The same onDownloadClick fires whether or not the row is downloading.
        imgStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDownloadClickListener != null) {
                    mOnDownloadClickListener.onDownloadClick();
                }
            }
        });
        // The delete icon is null-guarded like the toggle; with no listener set, a tap does
        // nothing.
        IconTextView iconDelete = (IconTextView) helper.getView(R.id.icon_delete);
        iconDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnDownloadClickListener != null) {
                    mOnDownloadClickListener.onDeleteClick();
                }
            }
        });
    }
}
