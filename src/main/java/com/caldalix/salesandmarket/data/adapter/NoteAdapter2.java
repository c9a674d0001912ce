/*
 * Shows a note list in which one kind of row is a statistics header and the other rows are single
 * notes, using the BRVAH multi-type adapter. Each Note supplies its own item type, which
 * addItemType maps to a layout, and convert fills the row by that type. Taps on a note's more icon
 * go to an optional listener set through setOnDotClickListener.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Note;

public class NoteAdapter2 extends BaseMultiItemQuickAdapter<Note, BaseViewHolder> {

    private RequestOptions mRequestOptions;
    private OnDotClickListener mOnDotClickListener;

    public void setOnDotClickListener(OnDotClickListener onDotClickListener) {
        mOnDotClickListener = onDotClickListener;
    }

    public NoteAdapter2() {
        // No initial data is given, so rows appear only after data is set on the library adapter.
        super(null);
        mRequestOptions = new RequestOptions().placeholder(R.drawable.teacher_default);
        // 1: header, 2: note
        addItemType(Note.TYPE_HEADER, R.layout.item_note_header);
        addItemType(Note.TYPE_NORMAL, R.layout.item_note);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Note item) {
        switch (helper.getItemViewType()) {
            case Note.TYPE_HEADER:
                // Header counts get unit suffixes. For example, a duration of 12 shows as 12小时,
                // the note count as N条 and the streak as N天.
                helper.setText(R.id.txt_duration, item.getDuration() + "小时");
                helper.setText(R.id.txt_note, item.getNotes() + "条");
                helper.setText(R.id.txt_streak, item.getStreak() + "天");
                break;
            case Note.TYPE_NORMAL:
                ImageView img = helper.getView(R.id.img_teacher);
                Glide.with(mContext).load(item.getSrc()).apply(mRequestOptions).into(img);
                helper.setText(R.id.txt_title, item.getTitle());
                helper.setText(R.id.txt_content, item.getContent());
                helper.setText(R.id.txt_time, item.getTime());
                helper.getView(R.id.img_more).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after binding still
                        // receives clicks.
                        if (mOnDotClickListener != null) {
                            mOnDotClickListener.onDotClick(item);
                        }
                    }
                });
                break;
        }
    }

    public interface OnDotClickListener {
        public void onDotClick(Note note);
    }
}
