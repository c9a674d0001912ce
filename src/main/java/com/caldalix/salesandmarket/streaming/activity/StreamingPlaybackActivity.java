/*
 * Plays streaming lesson videos in a JzvdStd player above a tabbed area: the episode-list tab,
 * plus detail and comment tabs unless the IS_FROM_TEACHER_USER_CENTER extra is true. Other screens
 * drive it through local broadcasts. A playback broadcast supplies a URL that is played once
 * storage permission is granted. A lesson-detail broadcast supplies the ask price and builds the
 * comment/ask dialog, and a reply broadcast sets the parent comment and shows that dialog. The
 * three receivers are registered in onResume and unregistered in onPause. Submissions go through
 * ApiUtil, and a paid question can hand off to PayActivity.
 */
package com.caldalix.salesandmarket.streaming.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.net.response.AskResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.streaming.receiver.NEScreenStateObserver;
import com.caldalix.salesandmarket.ui.LessonCommentFragment;
import com.caldalix.salesandmarket.ui.LessonDetailFragment2;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.StreamingPlaybackListFragment;
import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

public class StreamingPlaybackActivity extends TabBaseActivity implements View.OnClickListener {

    public static final String TAG = StreamingPlaybackActivity.class.getSimpleName();

    public static final String VIDEO_URLS = "VIDEO_URLS";      //播放地址列表Key
    public static final String IS_FROM_TEACHER_USER_CENTER = "IS_FROM_TEACHER_USER_CENTER";      //是否来自讲师个人中心Key
    /**
     * These byte codes decide which request the dialog's submit button sends: makeComment for
     * TYPE_COMMENT, askQuestion for TYPE_ASK.
     */
    private static final byte TYPE_COMMENT = 1;        //评论
    private static final byte TYPE_ASK = 2;           //提问

    private JzvdStd mVideoPlayer;
    private String mVideoPath;

    private boolean mBackPressed;
    //检测屏幕是否关闭
    private NEScreenStateObserver mScreenStateObserver;
    //检测App是否退去到后台
    private boolean isBackground;
    //检测屏幕是否关闭
    private boolean isScreenOff;

    /**
     * Listens for reply taps on a comment, paired with mIntentFilter, and is registered only while
     * the activity is resumed.
     */
    private BroadcastReceiver mReceiverReply;
    private IntentFilter mIntentFilter;

    private ConstraintLayout mConstraintComment;        //底部评论布局
    private TextView mInputComment;

    /**
     * Stays null until the first lesson-detail broadcast builds it, so the reply receiver and
     * onClick both check for null and do nothing before then.
     */
    private TDialog mTDialogComment;
    private TDialog mTDialogLoading;        //加载框

    /**
     * Switched by the dialog's two tabs and reset to TYPE_COMMENT whenever the bottom comment bar
     * is tapped.
     */
    private byte mCommentType = TYPE_COMMENT;      //提交评论类型，默认是评论

    private int mUserId;
    private int mCourseId;
    private int mLessonId;
    /**
     * The bottom bar resets this to 0 before opening the dialog, and makeComment sends whatever
     * value is current as the parent id.
     */
    private int mParentId;      //回复评论时由广播获取的父评论id
    private int mLecturerId;
    private boolean mIsFromTeacherUserCenter;       //是否来自讲师个人中心

    private BroadcastReceiver mReceiverAskPrice;
    private IntentFilter mIntentFilterAskPrice;
    /**
     * Read from each lesson-detail broadcast; it is shown in the dialog, sent with a question, and
     * passed to PayActivity as the amount.
     */
    private double mAskPrice;

    private BroadcastReceiver mReceiverPlayback;
    private IntentFilter mIntentFilterPlayback;
    /**
     * Kept in a field so that, if a permission request interrupts playback,
     * onRequestPermissionsResult can still play the same URL.
     */
    private String mVideoUrl;

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_streaming_playback;
    }

    @Override
    protected void initData() {
        // The user, course, lesson and lecturer ids come from default SharedPreferences, and any
        // missing key yields 0.
        Intent intent = getIntent();
        mIsFromTeacherUserCenter = intent.getBooleanExtra(IS_FROM_TEACHER_USER_CENTER, false);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = sp.getInt("user_id", 0);
        mCourseId = sp.getInt("COURSE_ID", 0);
        mLessonId = sp.getInt("LESSON_ID", 0);
        mLecturerId = sp.getInt("WRITER_ID", 0);

        // Both lists are cleared and refilled together so title i always pairs with fragment i:
        // with the flag true there is one title and one fragment; otherwise there are three of
        // each.
        mTitleDataList.clear();
        mFragmentList.clear();

        mTitleDataList.add("分集");
        if (!mIsFromTeacherUserCenter) {
            mTitleDataList.add("详情");
            mTitleDataList.add("评论");
        }

        // The URL list string goes unchanged to the list fragment under "video_urls"; it is null
        // if the extra is absent.
        String videoUrls = intent.getStringExtra(VIDEO_URLS);
        Bundle bundle = new Bundle();
        bundle.putString("video_urls", videoUrls);
        StreamingPlaybackListFragment playbackListFragment = new StreamingPlaybackListFragment();
        playbackListFragment.setArguments(bundle);
        mFragmentList.add(playbackListFragment);

        if (!mIsFromTeacherUserCenter) {
            mFragmentList.add(new LessonDetailFragment2());
            mFragmentList.add(new LessonCommentFragment());
        }
    }

    @Override
    protected void handleViews() {
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The "videoPath" extra is the default, but an ACTION_VIEW intent replaces it with the
        // intent's data string; isEmpty also guards against a null action.
        mVideoPath = getIntent().getStringExtra("videoPath");
        Intent intent = getIntent();
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_VIEW)) {
            mVideoPath = intent.getDataString();
            Log.i(TAG, "videoPath = " + mVideoPath);
        }

        mVideoPlayer = findViewById(R.id.video_player);

        mConstraintComment = findViewById(R.id.constraint_comment);
        // Matches initData: with only the episode tab present, the tab indicator and the comment
        // bar are hidden.
        if (mIsFromTeacherUserCenter) {
            mIndicator.setVisibility(View.GONE);
            mConstraintComment.setVisibility(View.GONE);
        }
        mInputComment = findViewById(R.id.input_comment);
        mConstraintComment.setOnClickListener(this);
        mInputComment.setOnClickListener(this);

        //加载框
        mTDialogLoading = Utility.createTDialog(getSupportFragmentManager(), false);

        //监听回复按钮
        mReceiverReply = new BroadcastReceiver() {
            // Any reply broadcast opens the comment dialog, but only if a lesson-detail broadcast
            // has already built it.
            @Override
            public void onReceive(Context context, Intent intent) {
                // The parent id defaults to 0 when the extra is absent. It stays set until the
                // bottom comment bar opens the dialog or the next reply broadcast arrives.
                mParentId = intent.getIntExtra("parent_id", 0);
                if (mTDialogComment != null) {
                    mTDialogComment.show();
                }
            }
        };
        // These action strings must match exactly what the sending fragments broadcast, or the
        // receivers never fire.
        mIntentFilter = new IntentFilter("com.caldalix.salesandmarket.REPLY_COMMENT");

        //监听提问价格
        mReceiverAskPrice = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each lesson-detail broadcast rebuilds the dialog from scratch, replacing any
                // earlier instance. The price defaults to 0 when the extra is absent.
                mAskPrice = intent.getDoubleExtra("ask_price", 0);
                mTDialogComment = new TDialog.Builder(getSupportFragmentManager())
                        .setLayoutRes(R.layout.dialog_comment)
                        .setScreenWidthAspect(StreamingPlaybackActivity.this, 1f)
                        .setGravity(Gravity.BOTTOM)
                        .setDimAmount(MyNumbers.DIM)
                        .addOnClickListener(R.id.txt_comment, R.id.txt_ask, R.id.btn)
                        .setOnBindViewListener(new OnBindViewListener() {
                            @Override
                            public void bindView(BindViewHolder viewHolder) {
                                // Java double-to-string concatenation decides the shown text, so a
                                // price of 5 appears as "￥5.0" and 9.9 as "￥9.9".
                                viewHolder.setText(R.id.txt_price, "￥" + mAskPrice);
                            }
                        })
                        .setOnViewClickListener(new OnViewClickListener() {
                            @Override
                            public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                                TextView txtComment = viewHolder.getView(R.id.txt_comment);
                                TextView txtAsk = viewHolder.getView(R.id.txt_ask);
                                View indicatorComment = viewHolder.getView(R.id.indicator_comment);
                                View indicatorAsk = viewHolder.getView(R.id.indicator_ask);
                                EditText editText = viewHolder.getView(R.id.editText);
                                CheckBox checkbox = viewHolder.getView(R.id.checkbox);
                                Button btn = viewHolder.getView(R.id.btn);
                                TextView txtPrice = viewHolder.getView(R.id.txt_price);

                                // The two tab labels only restyle the dialog and set mCommentType;
                                // the button alone sends anything, using the type chosen last.
                                switch (view.getId()) {
                                    case R.id.txt_comment:
                                        mCommentType = TYPE_COMMENT;
                                        txtComment.setTextColor(ResourcesCompat.getColor(getResources(),
                                                R.color.yellow, null));
                                        txtAsk.setTextColor(ResourcesCompat.getColor(getResources(),
                                                R.color.black_light, null));
                                        indicatorComment.setVisibility(View.VISIBLE);
                                        indicatorAsk.setVisibility(View.INVISIBLE);

                                        editText.setHint(R.string.please_comment);
                                        checkbox.setText(R.string.anonymous_comment);
                                        btn.setText(R.string.make_comment);
                                        txtPrice.setVisibility(View.INVISIBLE);
                                        break;
                                    case R.id.txt_ask:
                                        mCommentType = TYPE_ASK;
                                        txtComment.setTextColor(ResourcesCompat.getColor(getResources(),
                                                R.color.black_light, null));
                                        txtAsk.setTextColor(ResourcesCompat.getColor(getResources(),
                                                R.color.yellow, null));
                                        indicatorComment.setVisibility(View.INVISIBLE);
                                        indicatorAsk.setVisibility(View.VISIBLE);

                                        editText.setHint(R.string.ask_tip);
                                        checkbox.setText(R.string.anonymous_ask);
                                        btn.setText(R.string.ask);
                                        txtPrice.setVisibility(View.VISIBLE);
                                        break;
                                    case R.id.btn:
                                        String content = editText.getText().toString();
                                        // Empty input shows a toast and leaves the dialog open
                                        // with nothing sent.
                                        if (TextUtils.isEmpty(content)) {
                                            Toast.makeText(StreamingPlaybackActivity.this,
                                                    R.string.please_enter_content, Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        // A comment keeps the dialog open until the server reports
                                        // success. A question clears the text and closes the
                                        // dialog before its request is sent.
                                        if (mCommentType == TYPE_COMMENT) {
                                            makeComment(content, checkbox.isChecked(), editText);
                                        } else if (mCommentType == TYPE_ASK) {
                                            editText.setText("");
                                            tDialog.dismiss();
                                            askQuestion(content, checkbox.isChecked(), editText);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .create();
            }
        };
        mIntentFilterAskPrice = new IntentFilter("com.caldalix.salesandmarket.LESSON_DETAIL");

        //监听播放地址
        mReceiverPlayback = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mVideoUrl = intent.getStringExtra("video_url");
                LogUtil.w(TAG, "videoUrl=" + mVideoUrl);
                // Request code 1 here must match the case handled in onRequestPermissionsResult,
                // which resumes playback once the permission is granted.
                if (ContextCompat.checkSelfPermission(StreamingPlaybackActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(StreamingPlaybackActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    playVideo();
                }
            }
        };
        mIntentFilterPlayback = new IntentFilter("com.caldalix.salesandmarket.STREAMING_PLAYBACK");
    }

    @Override
    public void onBackPressed() {
        // When the player reports that it consumed the back press, the activity stays open;
        // otherwise normal back handling finishes it.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops whenever the screen leaves the foreground, and unregistering the
        // receivers means broadcasts sent while paused are not delivered here.
        Jzvd.releaseAllVideos();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverReply);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverAskPrice);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverPlayback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the background flag set in onStop once the activity returns to the foreground.
        if (!mBackPressed && !isScreenOff && isBackground) {
            isBackground = false;
        }

        // Registration must mirror onPause, since LocalBroadcastManager keeps delivering to a
        // receiver until it is unregistered.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverReply, mIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverAskPrice, mIntentFilterAskPrice);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverPlayback, mIntentFilterPlayback);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the activity as backgrounded when it stops, unless the back flag or the screen-off
        // flag is set.
        if (!mBackPressed && !isScreenOff) {
            isBackground = true;
        }
    }

    @Override
    public void onClick(View v) {
        // The comment bar and its input text both open the dialog for a top-level comment,
        // resetting the type and parent id first.
        switch (v.getId()) {
            case R.id.constraint_comment:
            case R.id.input_comment:
                mCommentType = TYPE_COMMENT;
                mParentId = 0;
                if (mTDialogComment != null) {
                    mTDialogComment.show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        switch (requestCode) {
            case 1: {
                //权限被允许时播放
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    playVideo();
                }
                break;
            }
            default:
        }
    }

    /**
     * 评论
     */
    private void makeComment(String content, boolean isAnonymous, EditText editText) {
        // The loading dialog stays up until the callback dismisses it. The user id is read again
        // from preferences rather than taken from mUserId. All values are sent as strings, so an
        // anonymous comment on lesson 42 with no parent sends "1", "42" and "0".
        mTDialogLoading.show();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = sp.getInt("user_id", 0);
        ApiUtil.makeComment("" + userId, content, isAnonymous ? "1" : "0",
                "" + mLessonId, "2", "" + mParentId,
                new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult obj) {
                        // The result is handled through runOnUiThread because the dialogs, the
                        // toast and the EditText must be updated on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTDialogLoading.dismiss();
                                Toast.makeText(StreamingPlaybackActivity.this, obj.msg,
                                        Toast.LENGTH_SHORT).show();
                                // The server message is always shown, but only success clears the
                                // text and closes the dialog, so a failed comment can be edited
                                // and resent.
                                if (obj.result == ResponseResult.SUCCESS) {
                                    editText.setText("");
                                    mTDialogComment.dismiss();
                                }
                            }
                        });
                    }
                });
    }


    /**
     * 提问
     */
    private void askQuestion(String content, boolean isAnonymous, EditText editText) {
        // Sends the question with the course id, the lecturer id and the current price as strings;
        // a price of 9.9 is sent as "9.9".
        mTDialogLoading.show();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        int userId = sp.getInt("user_id", 0);
        ApiUtil.askQuestion(content, "1", "" + userId, "" + mCourseId,
                "" + mLecturerId, isAnonymous ? "1" : "0", "" + mAskPrice,
                new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult obj) {
                        // Only an AskResult response is acted on; any other result object gets no
                        // handling in this callback.
                        if (obj instanceof AskResult) {
                            AskResult askResult = (AskResult) obj;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTDialogLoading.dismiss();
                                    if (askResult.result == ResponseResult.SUCCESS) {
                                        // A payLogId of "0" means no payment is needed, so only
                                        // the server message is shown; any other value opens
                                        // PayActivity.
                                        if ("0".equals(askResult.data.payLogId)) {
                                            Toast.makeText(StreamingPlaybackActivity.this, obj.msg,
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            //需要支付时跳转到支付界面
                                            Intent intent = new Intent(StreamingPlaybackActivity.this,
                                                    PayActivity.class);
                                            intent.putExtra("entry", PayActivity.ENTRY_ASK_5);
                                            intent.putExtra("amount", mAskPrice);
                                            int payLogId = 0;
                                            // If payLogId is not a valid integer, the stack trace
                                            // is printed and PayActivity receives 0 as the pay log
                                            // id.
                                            try {
                                                payLogId = Integer.parseInt(askResult.data.payLogId);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                            intent.putExtra("pay_log_id", payLogId);
                                            intent.putExtra("teacher_id", mLecturerId);
                                            startActivity(intent);
                                        }
                                    } else {
                                        Toast.makeText(StreamingPlaybackActivity.this, obj.msg,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 播放流媒体视频
     */
    private void playVideo() {
        LogUtil.w(TAG, "playing videl: " + mVideoUrl);
        // Any other Jzvd player is released first so only this one plays. It is then set up with
        // the stored URL, an empty title and the normal window mode before it starts.
        Jzvd.releaseAllVideos();
        mVideoPlayer.setUp(mVideoUrl, "", Jzvd.SCREEN_WINDOW_NORMAL);
        mVideoPlayer.startVideo();
    }
}
