/*
 * Lists a writer's streaming courses as title-only rows in item_writer_streaming_course. The base
 * quick adapter starts with no data. convert sets each row's title and a click handler that opens
 * WriterStreamingLessonListActivity for that course.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Intent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.WriterCourse;
import com.caldalix.salesandmarket.ui.WriterStreamingLessonListActivity;

/**
 * 作家直播间课程列表adapter
 */

public class WriterStreamingCourseAdapter2 extends BaseQuickAdapter<WriterCourse, BaseViewHolder> {

    private static final String TAG = "CourseAdapter2";

    public WriterStreamingCourseAdapter2() {
        super(R.layout.item_writer_streaming_course, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, final WriterCourse item) {
        helper.setText(R.id.txt, item.getTitle());

        helper.getView(R.id.constraint_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WriterStreamingLessonListActivity.class);
                // The lesson list screen receives both the course id and the course image source,
                // under "COURSE_ID" and "COURSE_IMG".
                intent.putExtra("COURSE_ID", item.getId());
                intent.putExtra("COURSE_IMG", item.getSrc());
                mContext.startActivity(intent);
            }
        });
    }


}
