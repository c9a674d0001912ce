/*
 * Shows a course's lessons in a RecyclerView, choosing per item between a normal lesson row and a
 * toggle row by the lesson's layout type. Normal rows show title, hit count, duration and comment
 * count. They behave in one of two modes set by setStreamingCourse: live mode shows a status label
 * and hides the download icon, and recorded mode hides the download icon once a DownloadedLessonDb
 * row exists for the lesson. Row, download and toggle events go to listeners the host sets through
 * the setters, while the detail icon starts LessonDocumentActivity itself. Binding reads the
 * streaming flag each time, so a change shows only on rows bound afterwards.
 */
package com.caldalix.salesandmarket.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bumptech.glide.request.RequestOptions;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.bean.Lesson;
import com.caldalix.salesandmarket.data.db.DownloadedLessonDb;
import com.caldalix.salesandmarket.data.holder.LessonToggleViewHolder;
import com.caldalix.salesandmarket.data.holder.LessonViewHolder;
import com.caldalix.salesandmarket.ui.CourseDetailLessonsFragment;
import com.caldalix.salesandmarket.ui.LessonDocumentActivity;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.myinterface.OnIdClickListener;

import java.text.ParseException;
import java.util.List;

import org.litepal.crud.DataSupport;

public class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "LessonAdapter";
    private RequestOptions mRequestOptions;
    private List<Lesson> mList;
    /**
     * Picks live or recorded row behaviour in onBindViewHolder; false until setStreamingCourse is
     * called.
     */
    private boolean mIsStreamingCourse;
    /**
     * Taken from the first parent in onCreateViewHolder and later used to start activities, so it
     * is null until a holder has been created.
     */
    private Context mContext;
    private OnIdClickListener mOnIdClickListener;

    private CourseDetailLessonsFragment.OnLessonClickListener mOnLessonClickListener;
    private OnDownloadClickListener mOnDownloadClickListener;
    private int mSerialState = -1;
    private GetSerialState mGetSerialState;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * after a notify call.
     */
    public LessonAdapter(List<Lesson> mList) {
        mRequestOptions = new RequestOptions().placeholder(R.drawable.lesson_default);
        this.mList = mList;
    }

    public void setOnIdClickListener(OnIdClickListener listener) {
        this.mOnIdClickListener = listener;
    }

    public void setOnLessonClickListener(CourseDetailLessonsFragment.OnLessonClickListener listener) {
        this.mOnLessonClickListener = listener;
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        this.mOnDownloadClickListener = listener;
    }

    public void setStreamingCourse(boolean streamingCourse) {
        mIsStreamingCourse = streamingCourse;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // Any view type other than Lesson.TYPE_TOGGLE gets the plain lesson row, so an unknown
        // type falls back to item_lesson.
        if (viewType != Lesson.TYPE_TOGGLE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_lesson, parent, false);
            return new LessonViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_lesson_toggle, parent, false);
            return new LessonToggleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Lesson bean = mList.get(position);
        if (holder instanceof LessonViewHolder) {
            final LessonViewHolder viewHolder = (LessonViewHolder) holder;

            viewHolder.txtTitle.setText(bean.getTitle());
            // Appending an empty string turns the count into text, so setText receives a
            // CharSequence.
            viewHolder.txtPlays.setText(bean.getHits() + "");
            viewHolder.txtTime.setText(bean.getDuration());
            viewHolder.txtComment.setText(bean.getCommentCount() + "");

            // The try label shows only for lessons flagged as audition.
            viewHolder.txtTry.setVisibility(bean.isAudition() ? View.VISIBLE : View.GONE);
            viewHolder.txtFinished.setVisibility(mIsStreamingCourse ? View.VISIBLE : View.GONE); //直播显示
            viewHolder.iconDownload.setVisibility(mIsStreamingCourse ? View.GONE : View.VISIBLE); //直播不显示
            try {
                if (!TextUtils.isEmpty(bean.getStartTime())) {
                    StringUtil.string2Time(bean.getStartTime());
                }
                if (!TextUtils.isEmpty(bean.getEndTime())) {
                    StringUtil.string2Time(bean.getEndTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The click flags passed to onLessonClick are false/false for status 0, true/false for
            // status 4 and false/true for status 3. Any other status clears the label text and the
            // container click here.
            if (mIsStreamingCourse) {
                if ("0".equals(bean.getLiveStatus())) { //未开始
                    viewHolder.txtFinished.setText(R.string.yet_to_start);
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnLessonClickListener != null) {
                                mOnLessonClickListener.onLessonClick(bean, position, false, false);
                            }
                        }
                    });
                } else if ("4".equals(bean.getLiveStatus())) { //已结束
                    viewHolder.txtFinished.setText(R.string.finished);
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnLessonClickListener != null) {
                                mOnLessonClickListener.onLessonClick(bean, position, true, false);
                            }
                        }
                    });
                } else if ("3".equals(bean.getLiveStatus())) { //进行中
                    viewHolder.txtFinished.setText(R.string.ongoing);
                    viewHolder.container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnLessonClickListener != null) {
                                mOnLessonClickListener.onLessonClick(bean, position, false, true);
                            }
                        }
                    });
                } else {
                    viewHolder.txtFinished.setText("");
                    // Holders are recycled, so clearing the listener stops a row with an
                    // unrecognised status from keeping the click handler of the lesson last bound
                    // to it.
                    viewHolder.container.setOnClickListener(null);
                }
            } else {
                // Recorded-course rows are always clickable and always pass false/false as the
                // flags.
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnLessonClickListener != null) {
                            mOnLessonClickListener.onLessonClick(bean, position, false, false);
                        }
                    }
                });
            }
            // Opens the lesson's document screen directly, passing only the lesson id under
            // LESSON_ID.
            viewHolder.iconDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LessonDocumentActivity.class);
                    intent.putExtra("LESSON_ID", bean.getId());
                    mContext.startActivity(intent);
                }
            });

            // The listener is set even on live rows, where the icon is GONE and cannot be tapped.
            viewHolder.iconDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDownloadClickListener != null) {
                        mOnDownloadClickListener.onDownloadClick(bean);
                    }
                }
            });

            // Looks up local download records whose lessonId matches this lesson; the id is turned
            // into a string to fill the query placeholder.
            List<DownloadedLessonDb> list = DataSupport
                    .where("lessonId = ?", bean.getId() + "").
                            find(DownloadedLessonDb.class);

            // Only recorded courses adjust the icon here, and live rows keep the GONE set above.
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so a downloaded
            // lesson leaves a blank where the icon was.
            if (!mIsStreamingCourse) {
                if (list == null || list.isEmpty()) {
                    viewHolder.iconDownload.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.iconDownload.setVisibility(View.INVISIBLE);
                }
            }
        } else if (holder instanceof LessonToggleViewHolder) {
            final LessonToggleViewHolder viewHolder = (LessonToggleViewHolder) holder;

            // The toggle row reuses the lesson title as its status text.
            viewHolder.txtStatus.setText(bean.getTitle());

            // The listener is replaced on each bind. Each check change swaps the left drawable
            // between a2z and z2a to match the new state, then asks the host to re-sort through
            // sortLessons.
            viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(isChecked ? R.drawable.a2z : R.drawable.z2a, 0, 0, 0);
                    if (mOnDownloadClickListener != null) {
                        mOnDownloadClickListener.sortLessons();
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The lesson's layout type doubles as the view type that onCreateViewHolder compares with
        // Lesson.TYPE_TOGGLE.
        return mList.get(position).getLayoutType();
    }

    public interface GetSerialState {
        int getSerialState();
    }

    /**
     * Host callbacks: onDownloadClick receives the lesson whose download icon was tapped, and
     * sortLessons runs on every toggle change.
     */
    public interface OnDownloadClickListener {
        void onDownloadClick(Lesson lessonBean);

        void sortLessons();
    }
}
