/*
 * Shows a course's lessons in a RecyclerView and sends each tap to the audio player, the live
 * player, the playback player or a download. getLessons fetches the lesson model through
 * Utility.getLessons. On the UI thread it fills mList with a toggle-type header row followed by
 * the mapped lessons in reversed order, while mLessonList keeps the same lessons without the
 * header. The adapter is bound to mList, so both sort paths reverse mLessonList and rebuild mList
 * around the kept header. Tap routing combines mIsFree from the lesson response with the
 * "IS_SUBSCRIBED" preference read at the moment of each tap.
 */
package com.caldalix.salesandmarket.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.LessonAdapter;
import com.caldalix.salesandmarket.data.bean.Lesson;
import com.caldalix.salesandmarket.data.net.model.LessonModel;
import com.caldalix.salesandmarket.player.LessonAudioPlayerActivity;
import com.caldalix.salesandmarket.streaming.activity.NEVideoPlayerActivity;
import com.caldalix.salesandmarket.streaming.activity.StreamingPlaybackActivity;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.download.DownloadService;
import com.caldalix.salesandmarket.util.myinterface.OnGetLessonsListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailLessonsFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {

    public static final String TAG = "LessonsFragment";
    public static final String SERIAL_STATE = "SERIAL_STATE";

    private RecyclerView mRecyclerView;
    private ToggleButton mToggleSort;
    private LessonAdapter mAdapter;
    /**
     * Set from the lesson response as IsBuyOndemand > 0, and false until that arrives. Together
     * with mIsStreamingCourse it lets a tap go straight to streaming without the subscription
     * check.
     */
    private boolean mIsFree;
    private boolean mIsStreamingCourse;
    /**
     * Course image URL from the arguments; it is passed to DataMapper for each lesson and to the
     * live player as COURSE_IMG_URL.
     */
    private String mCourseImgUrl;
    private int mId;

    /**
     * The adapter's backing list, with the header row at index 0 and the lessons after it. The
     * adapter holds this same reference, so it is only ever changed in place with clear and add,
     * never reassigned.
     */
    private List<Lesson> mList = new ArrayList<>();
    /**
     * Lessons without the header, in the order shown; both re-sort paths reverse this list and
     * then copy it back into mList.
     */
    private List<Lesson> mLessonList = new ArrayList<>();

    @Override
    protected void initView() {
        // Arguments must be supplied when the fragment is created; getArguments returns null
        // otherwise, and the getBoolean call would then throw.
        Bundle bundle = getArguments();
        mIsStreamingCourse = bundle.getBoolean("is_streaming_course", false);
        mCourseImgUrl = bundle.getString("COURSE_IMG_URL");
        findViews();
        mToggleSort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Worked example: with header H and lessons [A,B,C], mList is [H,A,B,C]; after a
                // toggle mLessonList is [C,B,A] and mList becomes [H,C,B,A]. Before the lessons
                // load, mList is empty, so only the empty mLessonList is reversed, and getLessons
                // later rebuilds both lists from scratch.
                Collections.reverse(mLessonList);
                if (!mList.isEmpty()) {
                    Lesson header = mList.get(0);
                    mList.clear();
                    mList.add(header);
                    mList.addAll(mLessonList);
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // Runs after findViews because both helpers use mRecyclerView; the adapter is created here
        // before any data arrives and starts out empty.
        setLayoutManagers();
        setAdapters();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course_detail_lessons;
    }

    @Override
    protected void getDataFromServer() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // id
        mId = getActivity().getIntent().getIntExtra("product_id", 0);
        // Called after mId is set from the intent, because getLessons sends mId to the server.
        getLessons();
    }

    private void findViews() {
        mToggleSort = (ToggleButton) mView.findViewById(R.id.toggle1);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler);
    }

    private void setLayoutManagers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecor = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.recycler_separator);
        itemDecor.setDrawable(drawable);
        mRecyclerView.addItemDecoration(itemDecor);
    }

    private void setAdapters() {
        // The adapter receives mList itself, so the notifyDataSetChanged calls after each rebuild
        // are what make it refresh.
        mAdapter = new LessonAdapter(mList);
        mAdapter.setStreamingCourse(mIsStreamingCourse);
        mAdapter.setOnLessonClickListener(new OnLessonClickListener() {
            @Override
            public void onLessonClick(Lesson lesson, int position, boolean isClassFinished,
                                      boolean isBtnFinished) {
                // Subscription is read fresh from SharedPreferences on every tap, so a change made
                // elsewhere takes effect without reloading; the boolean is mapped to 1 or 0.
                int isSubscribe = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean
                        ("IS_SUBSCRIBED", false) ? 1 : 0;
                // 直播课 并且是免费课程
                if (mIsStreamingCourse && mIsFree) {
                    goToStreaming(lesson, isClassFinished, isBtnFinished);
                } else if (isSubscribe == 0) {// 没有订阅此课程
                    if (lesson.isAudition()) {// 如果此课时可以试听，跳转到播放
                        startPlayer(lesson);
                    } else {
                        Toast.makeText(mContext, "您还没有订阅此课程，去听试听课吧~", Toast.LENGTH_SHORT).show();
                    }

                } else {// 订阅了此课程
                    // For a subscribed user, a streaming course goes to the live or playback
                    // screens and any other course goes to the audio player.
                    if (mIsStreamingCourse) {// 直播课
                        goToStreaming(lesson, isClassFinished, isBtnFinished);
                    } else {// 普通课
                        // urls
                        StringBuilder builder = new StringBuilder();
                        for (Lesson l : mList) {
                            builder.append(l.getVideoUrl()).append(",");
                        }
                        String urls = builder.toString();
                        if (!TextUtils.isEmpty(urls) && urls.endsWith(",")) {
                            urls.substring(0, urls.length() - 1);
                        }
                        startPlayer(lesson);
                    }

                }
            }
        });
        // Downloads require a subscription and work only when the host is CourseDetailActivity,
        // since that activity supplies the download binder.
        mAdapter.setOnDownloadClickListener(new LessonAdapter.OnDownloadClickListener() {
            @Override
            public void onDownloadClick(Lesson lesson) {
                int isSubscribe = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean
                        ("IS_SUBSCRIBED", false) ? 1 : 0;
                if (isSubscribe == 1) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        if (activity instanceof CourseDetailActivity) {
                            CourseDetailActivity courseActivity = (CourseDetailActivity) activity;
                            DownloadService.DownloadBinder downloadBinder = courseActivity.getDownloadBinder();
                            // The lesson is passed to the activity before the download starts;
                            // when getDownloadBinder returns null the lesson is still set but no
                            // download begins.
                            courseActivity.setLesson(lesson);
                            if (downloadBinder != null) {
                                downloadBinder.startDownload(lesson);
                            }
                        }
                    }
                } else {
                    Toast.makeText(mContext, "您还没有订阅此课程", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void sortLessons() {
                Collections.reverse(mLessonList);
                if (!mList.isEmpty()) {
                    Lesson lesson = mList.get(0);
                    mList.clear();
                    mList.add(lesson);
                    mList.addAll(mLessonList);
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Implemented in setAdapters; the two flags carry whether the course has finished and whether
     * this lesson has started broadcasting, and goToStreaming uses them to pick a player.
     */
    public interface OnLessonClickListener {

        /**
         * 课时被点击了
         *  @param lesson 课时实体类
         * @param position 在列表中的位置
         * @param isClassFinished 当前课程是否已经结束
         * @param isBtnFinished 此课时是否已经开播
         */
        void onLessonClick(Lesson lesson, int position, boolean isClassFinished,
                           boolean isBtnFinished);
    }

    private void getLessons() {
        // The stored user id defaults to 0 when none has been saved.
        int userId = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("user_id", 0);

        Utility.getLessons(mId, userId, new OnGetLessonsListener() {
            @Override
            public void onGetLessons(final LessonModel lessonModel) {
                if (lessonModel == null) {
                    return;
                }
                // mIsFree is set on the callback's thread even when the list is null, so taps can
                // change behavior without the list being refreshed.
                mIsFree = lessonModel.IsBuyOndemand > 0;
                // A null list leaves the current rows and the sort order untouched.
                if (lessonModel.list == null) return;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mList.clear();
                            // Header row of type TYPE_TOGGLE; its only real content is the
                            // serial-state text, and the other fields are zeros, empty strings and
                            // nulls.
                            mList.add(new Lesson(Lesson.TYPE_TOGGLE, 0, "", getStateText(lessonModel.serialState),
                                    0, "", "", false, 0, 0,
                                    0, null, null, null, ""));
                            List<Lesson> lessons = DataMapper.lessons(lessonModel.list, mCourseImgUrl);
                            // Mapped lessons are shown in reverse of the server order, so server
                            // [1,2,3] is displayed as [3,2,1]. Any earlier toggle is not reapplied
                            // when the list is rebuilt.
                            Collections.reverse(lessons);
                            mLessonList.clear();
                            mLessonList.addAll(lessons);
                            mList.addAll(mLessonList);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    /**
     * Decides whether the player should start playing right away. IS_INSTANT_PLAY is true only
     * when the tapped lesson differs from the stored LESSON_ID; for example, with 5 stored,
     * tapping 5 gives false and tapping 7 gives true. It then stores the lesson's URL, the course
     * id and the lesson id.
     */
    private void startPlayer(Lesson lesson) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // 之前的课时id
        int lastLessonId = pref.getInt("LESSON_ID", 0);
        // 当前点击的课时id
        int currentLessonId = lesson.getId();
        Intent intent = new Intent(mContext, LessonAudioPlayerActivity.class);
        intent.putExtra("IS_INSTANT_PLAY", currentLessonId != lastLessonId);
        SharedPreferences.Editor edit = pref.edit();
        // 把点击的课时地址保存在SP中
        edit.putString("AUDIO_URL", lesson.getVideoUrl());
        // 课程id
        edit.putInt("COURSE_ID", mId);
        edit.putInt("LESSON_ID", currentLessonId);
        // commit writes synchronously, so the new AUDIO_URL, COURSE_ID and LESSON_ID are already
        // stored when the player activity is launched on the next line.
        edit.commit();
        mContext.startActivity(intent);
    }


    /**
     * Maps the response's serialState to header text: 2 gives "course completed", and 0, 1 or any
     * other value gives "course in progress".
     */
    public String getStateText(int state) {
        String stateText = "课程连载中";
        switch (state) {
            case 0:
                stateText = "课程连载中";
                break;
            case 1:
                stateText = "课程连载中";
                break;
            case 2:
                stateText = "课程已完成";
                break;
        }
        return stateText;
    }

    @Override
    public View getScrollableView() {
        return mRecyclerView;
    }

    /**
     * Reads rtmpPullUrl from the lesson's vcloudChannel JSON. If the key is missing or empty, or
     * the JSON cannot be parsed, the user gets the same "address invalid" toast and nothing is
     * stored or started.
     */
    private void goToStreaming(Lesson lesson, boolean isClassFinished, boolean isBtnFinished) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            JSONObject obj = new JSONObject(lesson.getVcloudChannel());
            String pullUrl = "";
            if (obj.has("rtmpPullUrl")) {
                pullUrl = obj.getString("rtmpPullUrl");
            }
            // 地址是否有效
            boolean isAddressEffective = !TextUtils.isEmpty(pullUrl);

            if (!isAddressEffective) {// 拉流地址无效
                Toast.makeText(mContext, "地址无效", Toast.LENGTH_SHORT).show();
            } else {// 地址有效
                // Course and lesson ids are saved only once the pull address is known to be
                // non-empty, and they are saved before either player starts.
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("COURSE_ID", mId);
                edit.putInt("LESSON_ID", lesson.getId());
                edit.commit();
                // A finished class plays the lesson's recorded video URL; otherwise the live
                // player is opened on the RTMP pull URL with software decoding.
                if (isClassFinished) {// 课程已经结束，播放视频
                    Intent i = new Intent(mContext, StreamingPlaybackActivity.class);
                    i.putExtra("VIDEO_URLS", lesson.getVideoUrl());
                    mContext.startActivity(i);
                } else {// 课程还没结束，去看直播
                    Intent intent = new Intent(mContext, NEVideoPlayerActivity.class);
                    //  直播
                    intent.putExtra("media_type", "livestream");
                    //  软解码
                    intent.putExtra("decode_type", "software");
                    intent.putExtra("videoPath", pullUrl);
                    intent.putExtra("CLASS_TYPE", lesson.getCourseType());
                    intent.putExtra("COURSE_IMG_URL", mCourseImgUrl);
                    // 是否已经开播了
                    intent.putExtra("HAS_BEGUN", isBtnFinished);
                    // 播放的时间点
                    intent.putExtra("START_TIME", lesson.getStartTime());
                    mContext.startActivity(intent);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "地址无效", Toast.LENGTH_SHORT).show();
        }
    }
}
