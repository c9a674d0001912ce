/*
 * Lists the lessons of one course for the signed-in user and sends a tapped lesson to a
 * live-streaming screen. initData reads the course id and image from the launching intent and the
 * user id from default preferences, then checks camera, audio and storage permissions.
 * searchForMore asks ApiUtil for the current page and passes the mapped lessons to the base
 * class's displayData. A tap parses the lesson's channel JSON into publishParam and stores the
 * lesson in mLesson. Audio lessons start LiveStreamingActivity at once; video lessons go through
 * the camera dialog and then the orientation dialog, and both dialogs read the mLesson and
 * publishParam set by the tap.
 */
package com.caldalix.salesandmarket.ui;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.netease.LSMediaCapture.lsMediaCapture;
import com.netease.LSMediaCapture.util.string.StringUtil;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.adapter.WriterStreamingLessonAdapter2;
import com.caldalix.salesandmarket.data.bean.Lesson;
import com.caldalix.salesandmarket.data.net.model.LessonModel;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.LessonResult;
import com.caldalix.salesandmarket.streaming.activity.LiveStreamingActivity;
import com.caldalix.salesandmarket.ui.common.activity.RefreshPagingBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.constant.CourseType;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WriterStreamingLessonListActivity extends RefreshPagingBaseActivity {
    public static final String COURSE_ID = "COURSE_ID";
    public static final String COURSE_IMG = "COURSE_IMG";
    /**
     * Request code passed to requestPermissions in checkPublishPermission and matched in
     * onRequestPermissionsResult.
     */
    private final int WRITE_PERMISSION_REQ_CODE = 100;

    private int mUserId;
    private int mCourseId;
    private String mCourseImg;
    private TDialog mTDialogCamera, mTDialogOrientation;
    /**
     * Streaming settings filled in stages before being sent as the "data" extra: the tap sets
     * pushUrl and recordPath, the camera dialog sets frontCamera, and each launch path sets
     * streamType just before startActivity.
     */
    private WriterStreamingListActivity.PublishParam publishParam = null;
    /**
     * Cached result of checkPublishPermission. It is set true by onRequestPermissionsResult only
     * when every requested permission is granted, and it is rechecked on a tap while it is still
     * false.
     */
    private boolean bPermission = false;
    /**
     * Builds recording file names at one-second resolution, so two taps within the same second
     * produce the same recordPath.
     */
    private DateFormat formatter_file_name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
    /**
     * Lesson last accepted by the tap handler. While it is null, the dialog choices only dismiss.
     */
    private Lesson mLesson;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Missing extras give a course id of 0 and a user id of 0, and these values are still sent
        // unchanged in the lesson request.
        mCourseId = intent.getIntExtra(COURSE_ID, 0);
        mCourseImg = intent.getStringExtra(COURSE_IMG);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = prefs.getInt("user_id", 0);

        mPageSize = 30;
        
        publishParam = new WriterStreamingListActivity.PublishParam();
        // Runs during initData, so on API 23 and above the system permission prompt can appear as
        // soon as the screen opens. The answer arrives later in onRequestPermissionsResult.
        bPermission = checkPublishPermission();
    }

    @Override
    protected void handleViews() {
        mTvToolbarTitle.setText(R.string.my_streaming);

        // Both camera choices dismiss the dialog and, if a lesson was tapped, record the camera
        // side before opening the orientation dialog. mTDialogOrientation is still null at this
        // point, but it is only read on a click, after handleViews has finished.
        mTDialogCamera = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_camera)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.tv_open_camera, R.id.tv_open_album, R.id.tv_cancel)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        switch (view.getId()) {
                            case R.id.tv_open_camera:
                                tDialog.dismiss();
                                if(mLesson != null) {
                                    publishParam.frontCamera = true;
                                    mTDialogOrientation.show();
                                }
                                break;

                            case R.id.tv_open_album:
                                tDialog.dismiss();
                                if(mLesson != null) {
                                    publishParam.frontCamera = false;
                                    mTDialogOrientation.show();
                                }
                                break;

                            case R.id.tv_cancel:
                                tDialog.dismiss();
                                break;
                        }
                    }
                })
                .create();

        // Each orientation choice launches LiveStreamingActivity with the lesson's start and end
        // times, its ids, the course image and an IS_LANDSCAPE flag. Both choices mark the stream
        // as audio plus video.
        mTDialogOrientation = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_orientation)
                .setScreenWidthAspect(this, 1.0f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.tv_portrait, R.id.tv_landscape, R.id.tv_cancel)
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        switch (view.getId()) {
                            case R.id.tv_portrait:
                                tDialog.dismiss();
                                if(mLesson != null) {
                                    Intent intent = new Intent(WriterStreamingLessonListActivity.this, LiveStreamingActivity.class);
                                    intent.putExtra("START_TIME", mLesson.getStartTime());
                                    intent.putExtra("END_TIME", mLesson.getEndTime());
                                    intent.putExtra("HOUR_ID", mLesson.getId());
                                    intent.putExtra("ON_DEMAND_ID", mLesson.getCourseId());
                                    intent.putExtra("COURSE_IMG", mCourseImg);
                                    intent.putExtra("IS_LANDSCAPE", false);
                                    publishParam.streamType = lsMediaCapture.StreamType.AV;
                                    intent.putExtra("data", publishParam);
                                    startActivity(intent);
                                }
                                break;

                            case R.id.tv_landscape:
                                tDialog.dismiss();
                                if(mLesson != null) {
                                    Intent intent = new Intent(WriterStreamingLessonListActivity.this, LiveStreamingActivity.class);
                                    intent.putExtra("START_TIME", mLesson.getStartTime());
                                    intent.putExtra("END_TIME", mLesson.getEndTime());
                                    intent.putExtra("HOUR_ID", mLesson.getId());
                                    intent.putExtra("ON_DEMAND_ID", mLesson.getCourseId());
                                    intent.putExtra("COURSE_IMG", mCourseImg);
                                    intent.putExtra("IS_LANDSCAPE", true);
                                    publishParam.streamType = lsMediaCapture.StreamType.AV;
                                    intent.putExtra("data", publishParam);
                                    startActivity(intent);
                                }
                                break;

                            case R.id.tv_cancel:
                                tDialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
    }

    @Override
    protected void setLayoutManagers() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initAdapter() {
        // mAdapter is the base-class field, so it is cast back to the concrete adapter to attach
        // the lesson listener.
        mAdapter = new WriterStreamingLessonAdapter2();

        WriterStreamingLessonAdapter2 lessonAdapter = (WriterStreamingLessonAdapter2) mAdapter;
        lessonAdapter.setOnLessonClickListener(new WriterStreamingLessonAdapter2.OnLessonClickListener() {
            @Override
            public void onLessonClickListener(Lesson lesson) {
                // Checks run in this order: channel text present, a pushUrl key present and
                // non-empty, permissions held, and a push URL on the expected host. Each failure
                // shows a toast and returns before mLesson changes.
                String vcloudChannel = lesson.getVcloudChannel();
                if(TextUtils.isEmpty(vcloudChannel)) {
                    Toast.makeText(WriterStreamingLessonListActivity.this, "无法获取推流地址", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // Malformed channel text throws JSONException, which is only printed, so the
                    // tap then has no visible effect.
                    JSONObject obj = new JSONObject(vcloudChannel);
                    String pushUrl = "";
                    if(obj.has("pushUrl"))
                        pushUrl = obj.getString("pushUrl");

                    if(TextUtils.isEmpty(pushUrl)) {
                        Toast.makeText(WriterStreamingLessonListActivity.this, "无法获取推流地址", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    LogUtil.w("pullUrl", pushUrl);

                    publishParam.pushUrl = pushUrl;
                    // The recording path is rebuilt on every accepted channel, so each session
                    // gets its own timestamped file name.
                    publishParam.recordPath = "/sdcard/111/" + formatter_file_name.format(new Date()) + ".mp4";
                    LogUtil.w("recordPath", publishParam.recordPath);

                    // The permission check runs after pushUrl and recordPath are written, so a
                    // refused tap still leaves them in publishParam. Rechecking may raise the
                    // prompt again, but the tap itself is not retried; the user must tap again.
                    if (!bPermission) {
                        Toast.makeText(getApplication(), "请先允许app所需要的权限", Toast.LENGTH_LONG).show();
                        bPermission = checkPublishPermission();
                        return;
                    }

                    // Rejects any push URL that does not contain a fixed host suffix.
                    if (StringUtil.isEmpty(publishParam.pushUrl) ||
                            !publishParam.pushUrl.contains(".live.126.net")) {
                        Toast.makeText(getApplication(), "请先设置正确的推流地址", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // mLesson is set before the finished check, so a finished lesson still becomes
                    // current, although no dialog opens for it.
                    mLesson = lesson;
                    if(isLessonFinished(lesson)) {
                        Toast.makeText(WriterStreamingLessonListActivity.this, "直播课程已结束，请联系管理员进行修改", Toast.LENGTH_SHORT).show();
                    } else if(lesson.getCourseType() == CourseType.AUDIO){
                        Intent intent = new Intent(WriterStreamingLessonListActivity.this, LiveStreamingActivity.class);
                        intent.putExtra("START_TIME", mLesson.getStartTime());
                        intent.putExtra("END_TIME", mLesson.getEndTime());
                        intent.putExtra("HOUR_ID", mLesson.getId());
                        intent.putExtra("ON_DEMAND_ID", mLesson.getCourseId());
                        intent.putExtra("COURSE_IMG", mCourseImg);
                        publishParam.streamType = lsMediaCapture.StreamType.AUDIO;
                        intent.putExtra("data", publishParam);
                        startActivity(intent);
                    } else if(lesson.getCourseType() == CourseType.VIDEO && null != mTDialogCamera) {
                        mTDialogCamera.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Left empty, so no row touch listener is added and taps reach only the adapter's lesson
     * listener.
     */
    @Override
    protected void addOnRecyclerItemTouchListener() {
    }

    @Override
    protected void searchForMore() {
        // The page number comes from the base class's mPageController, and every parameter is sent
        // as a string.
        ApiUtil.getLessonList("" + mCourseId, "" + mUserId, "" + mPageController.getCurrentPage(), "" + mPageSize,
                new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        // Only a successful LessonResult with non-null data and a non-null mapped
                        // list reaches displayData. Any other reply produces no call into the base
                        // class.
                        if (result.result == ResponseResult.SUCCESS && result instanceof LessonResult) {
                            LessonResult lessonResult = (LessonResult) result;
                            LessonModel data = lessonResult.data;
                            if (data != null) {
                                List<Lesson> beanList = DataMapper.lessons(data.list, "");
                                if(beanList != null)
                                    displayData(beanList);
                            }
                        }
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_PERMISSION_REQ_CODE) {
            // Any denied permission or an empty grantResults array leaves bPermission false.
            if (grantResults.length == 0) return;
            for (int ret : grantResults) {
                if (ret != PackageManager.PERMISSION_GRANTED) return;
            }

            bPermission = true;
        }
    }

    /**
     * Collects whichever of storage, camera and audio is not yet granted and asks for them all in
     * one request. Returns false when a request was made. Returns true when nothing is missing or
     * the device is below API 23, where permissions are granted at install.
     */
    private boolean checkPublishPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();

            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }

            if (permissions.size() != 0) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[0]),
                        WRITE_PERMISSION_REQ_CODE);
                return false;
            }
        }

        return true;
    }

    /**
     * Only live status "4" counts as finished. "0", "3" and any other value are treated as not
     * finished.
     */
    private boolean isLessonFinished(Lesson lesson) {
        String liveStatus = lesson.getLiveStatus();
        switch (liveStatus) {
            case "0":
            case "3":
                return false;

            // 4: lesson is over
            case "4":
                return true;

            default: return false;
        }
    }
}
