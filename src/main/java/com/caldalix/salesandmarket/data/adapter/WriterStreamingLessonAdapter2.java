/*
 * Shows each Lesson's title in a row inflated from item_writer_streaming_lesson, using
 * BaseQuickAdapter's binding, and starts with no data passed in. A tap on a row's
 * constraint_container is passed on to whichever OnLessonClickListener was set last. If no
 * listener is set, taps do nothing.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Lesson;

public class WriterStreamingLessonAdapter2 extends BaseQuickAdapter<Lesson, BaseViewHolder> {

    private OnLessonClickListener mOnLessonClickListener;

    public interface OnLessonClickListener {
        void onLessonClickListener(Lesson lesson);
    }

    public WriterStreamingLessonAdapter2() {
        super(R.layout.item_writer_streaming_lesson, null);
    }

    public void setOnLessonClickListener(OnLessonClickListener onLessonClickListener) {
        this.mOnLessonClickListener = onLessonClickListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Lesson item) {
        helper.setText(R.id.txt, item.getTitle());
        helper.getView(R.id.constraint_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after binding still
                // receives taps.
                if (null != mOnLessonClickListener) {
                    mOnLessonClickListener.onLessonClickListener(item);
                }
            }
        });
    }
}
