/*
 * Plays a lesson's audio or video through NEVideoView with an NEMediaController. Before the lesson
 * starts it shows a countdown and an image banner, and it hosts detail and comment tabs plus a
 * bottom dialog for posting comments or paid questions. initData reads ids from the default shared
 * preferences and from intent extras; handleViews then configures the player, registers phone-call
 * and screen-state observers and builds two local broadcast receivers. onResume and onPause
 * register and unregister those receivers and start and stop the countdown, while onStop, onResume
 * and the screen observer pause and restore playback through the isBackground, isScreenOff and
 * mBackPressed flags. Every ApiUtil callback posts its view work through runOnUiThread.
 */
package com.caldalix.salesandmarket.streaming.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.bean.LessonPic;
import com.caldalix.salesandmarket.data.holder.LessonPicHolder;
import com.caldalix.salesandmarket.data.net.model.LessonHourDetailModel;
import com.caldalix.salesandmarket.data.net.response.AskResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.LessonHourDetailResult;
import com.caldalix.salesandmarket.streaming.media.NEMediaController;
import com.caldalix.salesandmarket.streaming.media.NEVideoView;
import com.caldalix.salesandmarket.streaming.receiver.NEPhoneCallStateObserver;
import com.caldalix.salesandmarket.streaming.receiver.NEScreenStateObserver;
import com.caldalix.salesandmarket.streaming.receiver.Observer;
import com.caldalix.salesandmarket.ui.LessonCommentFragment;
import com.caldalix.salesandmarket.ui.LessonDetailFragment2;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;
import com.caldalix.salesandmarket.ui.common.view.CountdownView;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.CourseType;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class NEVideoPlayerActivity extends TabBaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in initData: CLASS_TYPE is an int compared with CourseType.AUDIO,
     * HAS_BEGUN a boolean defaulting to false, and START_TIME a string later parsed by
     * StringUtil.string2Time.
     */
    public static final String CLASS_TYPE = "CLASS_TYPE";
    public static final String HAS_BEGUN = "HAS_BEGUN";
    public static final String START_TIME = "START_TIME";

    public static final String TAG = NEVideoPlayerActivity.class.getSimpleName();
    /**
     * The two values of mCommentType; the dialog's submit button calls makeComment for
     * TYPE_COMMENT and askQuestion for TYPE_ASK.
     */
    private static final byte TYPE_COMMENT = 1;
    private static final byte TYPE_ASK = 2;


    /**
     * Set by the screen observer; while true, onStop and onResume leave playback alone because the
     * screen handler already owns the stop and restore.
     */
    private boolean isScreenOff = false;
    /**
     * True only after onStop has paused playback for the background; onResume clears it after
     * restoring, and the screen-off handler skips its own stop while it is set.
     */
    private boolean isBackground = false;
    /**
     * Set when leaving through back or the exit button, so that the finishing activity's onStop
     * does not pause playback for the background.
     */
    private boolean mBackPressed = false;
    private RelativeLayout mPlayToolbar;
    public NEVideoView mVideoView;
    private NEMediaController mMediaController;
    private Uri mUri;
    private String mTitle;
    private String mVideoPath;
    private String mMediaType;
    private String mDecodeType;
    /**
     * Stays true when decode_type is neither "hardware" nor "software".
     */
    private boolean mHardware = true;
    private boolean mEnableBackgroundPlay = true;
    private NEScreenStateObserver mScreenStateObserver;
    private ImageButton mPlayBack;
    private TextView mFileName;
    private View mBuffer;
    private ConvenientBanner mBanner;
    private CountdownView mCountdown1;
    private ConstraintLayout mConstraintCountdownContainer;


    /**
     * These four ids come from the default shared preferences with 0 as default and are sent to
     * the API as decimal strings.
     */
    private int mUserId;
    private int mCourseId;
    private int mLecturerId;
    private int mLessonId;
    private int mClassType;
    /**
     * Fallback banner image, used when the lesson detail returns no topUrls.
     */
    private String mCourseImgUrl;
    private ConstraintLayout mConstraintComment;
    private TextView mInputComment;
    private TDialog mTDialogComment;
    private int mParentId;
    private TDialog mTDialogLoading;
    /**
     * Starts as a plain comment; the dialog's tabs switch it and a click on the comment bar resets
     * it to TYPE_COMMENT.
     */
    private byte mCommentType = TYPE_COMMENT;
    private BroadcastReceiver mReceiverReply;
    private IntentFilter mIntentFilter;
    private BroadcastReceiver mReceiverAskPrice;
    private IntentFilter mIntentFilterAskPrice;
    /**
     * Filled by the LESSON_DETAIL broadcast (default 0); shown in the dialog, sent with
     * askQuestion and passed to PayActivity as the amount.
     */
    private double mAskPrice;
    /**
     * While false the countdown is shown and playback waits; the countdown's time-up listener sets
     * it to true and starts the video.
     */
    private boolean mHasBegun;
    private String mStartTime;
    /**
     * Refilled in getBanner's callback and then handed to the banner on the UI thread; it is
     * cleared first, so a repeated load replaces the pictures instead of appending to them.
     */
    private List<LessonPic> mLessonPicList = new ArrayList<>();

    @Override
    protected void setLayoutId() {
        mLayoutId = R.layout.activity_streaming_detail;
    }

    /**
     * Fills the inherited tab lists after clearing them, so a repeated call does not double the
     * tabs; titles and fragments are added in the same order, detail first and comments second, so
     * each title sits at its fragment's index.
     */
    @Override
    protected void initData() {
        //获取保存的用户id
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = preferences.getInt("user_id", 0);
        mCourseId = preferences.getInt("COURSE_ID", 0);
        mLessonId = preferences.getInt("LESSON_ID", 0);
        mLecturerId = preferences.getInt("WRITER_ID", 0);
        Intent intent = getIntent();
        mClassType = intent.getIntExtra(CLASS_TYPE, 0);
        mCourseImgUrl = intent.getStringExtra("COURSE_IMG_URL");
        mHasBegun = intent.getBooleanExtra(HAS_BEGUN, false);
        mStartTime = intent.getStringExtra(START_TIME);
        mTitleDataList.clear();
        mTitleDataList.add("详情");
        mTitleDataList.add("评论");
        mFragmentList.clear();
        mFragmentList.add(new LessonDetailFragment2());
        mFragmentList.add(new LessonCommentFragment());

    }

    @Override
    protected void handleViews() {
        // Keeps the display awake for as long as this window is shown, so playback is not
        // interrupted by the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered with true here and unregistered with false in onDestroy.
        NEPhoneCallStateObserver.getInstance().observeLocalPhoneObserver(localPhoneObserver, true);
        mScreenStateObserver = new NEScreenStateObserver(this);
        mScreenStateObserver.observeScreenStateObserver(screenStateObserver, true);
        // The media_type and decode_type extras are required, since both strings are dereferenced
        // with equals below.
        mMediaType = getIntent().getStringExtra("media_type");
        mDecodeType = getIntent().getStringExtra("decode_type");
        mVideoPath = getIntent().getStringExtra("videoPath");
        // Local audio always decodes in software, whatever decode_type says.
        if (mMediaType.equals("localaudio")) mDecodeType = "software";

        Intent intent = getIntent();
        String intentAction = intent.getAction();
        // A launch with ACTION_VIEW takes the path from the intent's data URI, overriding the
        // videoPath extra.
        if (!TextUtils.isEmpty(intentAction) && intentAction.equals(Intent.ACTION_VIEW)) {
            mVideoPath = intent.getDataString();
            Log.i(TAG, "videoPath = " + mVideoPath);
        }
        if (mDecodeType.equals("hardware")) {
            mHardware = true;
        } else if (mDecodeType.equals("software")) {
            mHardware = false;
        }
        mPlayBack = findViewById(R.id.player_exit);
        mPlayBack.getBackground().setAlpha(0);
        mFileName = findViewById(R.id.file_name);
        mUri = Uri.parse(mVideoPath);
        if (mUri != null) {
            List<String> paths = mUri.getPathSegments();
            String name = null;
            if (paths == null || paths.isEmpty()) {
                name = "null";
            } else {
                name = paths.get(paths.size() - 1);
            }
            setFileName(name);
        }
        mPlayToolbar = findViewById(R.id.play_toolbar);
        // The toolbar starts hidden, and the controller's onHidden listener hides it again.
        mPlayToolbar.setVisibility(View.INVISIBLE);
        mBanner = findViewById(R.id.banner);
        mCountdown1 = findViewById(R.id.countdown1);
        mConstraintCountdownContainer = findViewById(R.id.constraintCountdownContainer);

        // Audio lessons always show the banner container and show the countdown only before the
        // start; other lessons show container, banner and countdown only before the start.
        // getBanner is therefore called for every audio lesson but only for a video lesson that
        // has not begun.
        if (mClassType == CourseType.AUDIO) {
            mConstraintCountdownContainer.setVisibility(View.VISIBLE);
            mBanner.setVisibility(View.VISIBLE);
            getBanner();
            if (!mHasBegun) {
                mCountdown1.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(mStartTime)) {
                    try {
                        // The deadline is the start time in epoch milliseconds; if parsing fails
                        // no deadline is set, but onResume still calls start because mStartTime is
                        // not empty.
                        mCountdown1.setDeadline(StringUtil.string2Time(mStartTime).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (!mHasBegun) {
                mConstraintCountdownContainer.setVisibility(View.VISIBLE);
                mBanner.setVisibility(View.VISIBLE);
                mCountdown1.setVisibility(View.VISIBLE);
                getBanner();
                if (!TextUtils.isEmpty(mStartTime)) {
                    try {
                        mCountdown1.setDeadline(StringUtil.string2Time(mStartTime).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        mBuffer = findViewById(R.id.buffering_prompt);
        mMediaController = new NEMediaController(this);
        mVideoView = findViewById(R.id.video_view);
        if (mMediaType.equals("livestream")) {
            mVideoView.setBufferStrategy(1);
        } else {
            mVideoView.setBufferStrategy(3);
        }
        mVideoView.setMediaController(mMediaController);
        mVideoView.setBufferingIndicator(mBuffer);
        mVideoView.setMediaType(mMediaType);
        mVideoView.setHardwareDecoder(mHardware);
        mVideoView.setEnableBackgroundPlay(mEnableBackgroundPlay);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.requestFocus();
        // Playback starts at once only for a lesson that has already begun; otherwise the
        // countdown's time-up listener starts it.
        if (mHasBegun) {
            mVideoView.start();

        }
        mPlayBack.setOnClickListener(mOnClickEvent);
        mMediaController.setOnShownListener(mOnShowListener);
        mMediaController.setOnHiddenListener(mOnHiddenListener);

        mConstraintComment = findViewById(R.id.constraint_comment);
        mInputComment = findViewById(R.id.input_comment);
        mConstraintComment.setOnClickListener(this);
        mInputComment.setOnClickListener(this);
        // At time-up an audio lesson hides only the countdown and keeps its banner, while a video
        // lesson hides the whole container so the video is uncovered.
        mCountdown1.setOnTimeIsUpListener(new CountdownView.OnTimeIsUpListener() {
            @Override
            public void onTimeIsUp() {
                mHasBegun = true;
                if (mClassType == CourseType.AUDIO) {
                    mCountdown1.setVisibility(View.GONE);
                } else {
                    mConstraintCountdownContainer.setVisibility(View.GONE);
                }
                if (mVideoView != null) {
                    mVideoView.start();
                }
            }
        });

        // Loading dialog shown by makeComment and askQuestion and dismissed in their callbacks.
        mTDialogLoading = Utility.createTDialog(getSupportFragmentManager(), false);
        // A reply broadcast sets the parent comment id used by makeComment. The id keeps its value
        // until the comment bar resets it or another reply broadcast changes it; it starts at 0.
        mReceiverReply = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mParentId = intent.getIntExtra("parent_id", 0);
                if (mTDialogComment != null)
                    mTDialogComment.show();
            }
        };
        mIntentFilter = new IntentFilter("com.caldalix.salesandmarket.REPLY_COMMENT");
        // The comment dialog is rebuilt on every ask-price broadcast, replacing the previous one.
        // Until the first broadcast mTDialogComment is null, so the comment bar and reply
        // broadcasts show nothing.
        mReceiverAskPrice = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mAskPrice = intent.getDoubleExtra("ask_price", 0);
                mTDialogComment = new TDialog.Builder(NEVideoPlayerActivity.this.getSupportFragmentManager())
                        .setLayoutRes(R.layout.dialog_comment)
                        .setScreenWidthAspect(NEVideoPlayerActivity.this, 1.0f)
                        .setGravity(Gravity.BOTTOM)
                        //设置阴影强度
                        .setDimAmount(MyNumbers.DIM)
                        //添加按钮的点击事件
                        .addOnClickListener(R.id.txt_comment, R.id.txt_ask, R.id.btn)
                        .setOnBindViewListener(new OnBindViewListener() {
                            @Override
                            public void bindView(BindViewHolder viewHolder) {
                                // The price is appended as a double, so an ask price of 10 shows
                                // as "￥10.0" and 9.9 as "￥9.9".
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
                                // The comment and ask tabs swap the highlight colour, the
                                // indicator, the hint, the anonymity label, the button text and
                                // the price visibility; only the ask tab shows the price.
                                switch (view.getId()) {
                                    case R.id.txt_comment:
                                        mCommentType = TYPE_COMMENT;
                                        txtComment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.yellow, null));
                                        txtAsk.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_light, null));
                                        indicatorComment.setVisibility(View.VISIBLE);
                                        indicatorAsk.setVisibility(View.INVISIBLE);
                                        editText.setHint(R.string.please_comment);
                                        checkbox.setText(R.string.anonymous_comment);
                                        btn.setText(R.string.make_comment);
                                        txtPrice.setVisibility(View.INVISIBLE);
                                        break;
                                    case R.id.txt_ask:
                                        mCommentType = TYPE_ASK;
                                        txtComment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.black_light, null));
                                        txtAsk.setTextColor(ResourcesCompat.getColor(getResources(), R.color.yellow, null));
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
                                        // with the mode unchanged.
                                        if (TextUtils.isEmpty(content)) {
                                            Toast.makeText(NEVideoPlayerActivity.this, R.string.please_enter_content, Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // A comment keeps the dialog open until the server reports
                                        // success, whereas a question clears the text and closes
                                        // the dialog before its request is sent.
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
    }

    /**
     * While idle, playback is restored; while ringing, it is stopped. Any other state, such as
     * off-hook, is only logged, so a call keeps playback stopped from the ring until idle.
     */
    Observer<Integer> localPhoneObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer callState) {
            if (callState == TelephonyManager.CALL_STATE_IDLE) //空闲状态
            {
                mVideoView.restorePlayWithCall();
            } else if (callState == TelephonyManager.CALL_STATE_RINGING) //响铃状态
            {
                mVideoView.stopPlayWithCall();
            } else {
                Log.i(TAG, "localPhoneObserver onEvent " + callState);
            }
        }
    };

    // 注册屏幕事件
    Observer<NEScreenStateObserver.ScreenStateEnum> screenStateObserver = new Observer<NEScreenStateObserver.ScreenStateEnum>() {
        @Override
        public void onEvent(NEScreenStateObserver.ScreenStateEnum screenState) {
            if (screenState == NEScreenStateObserver.ScreenStateEnum.SCREEN_ON) {
                Log.i(TAG, "onScreenOn ");
                // Restores only after a screen-off event from this observer, so a first SCREEN_ON
                // event does not trigger a restore.
                if (isScreenOff) {
                    mVideoView.restorePlayWithForeground();
                }
                isScreenOff = false;
            } else if (screenState == NEScreenStateObserver.ScreenStateEnum.SCREEN_OFF) {
                Log.i(TAG, "onScreenOff ");
                isScreenOff = true;
                // When the activity is already in the background, onStop has stopped playback, so
                // no second stop is issued.
                if (!isBackground) {
                    mVideoView.stopPlayWithBackground();
                }
            } else {
                Log.i(TAG, "onUserPresent ");
            }
        }
    };


    /**
     * The exit button sets mBackPressed before finishing, so onStop skips the background pause
     * while the activity closes.
     */
    View.OnClickListener mOnClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.player_exit:
                    Log.i(TAG, "player_exit");
                    mBackPressed = true;
                    NEVideoPlayerActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };


    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        @Override
        public void onShown() {

        }
    };
    /**
     * Hides the play toolbar together with the controller.
     */
    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
        @Override
        public void onHidden() {
            mPlayToolbar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Stores the title and updates the label only once the view exists; handleViews finds
     * mFileName before calling this.
     */
    public void setFileName(String name) {
        mTitle = name;
        if (mFileName != null) {
            mFileName.setText(mTitle);
            mFileName.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Marks the exit before finishing, so onStop does not treat closing as going to the
     * background.
     */
    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        mBackPressed = true;
        NEVideoPlayerActivity.this.finish();
        super.onBackPressed();
    }

    /**
     * Unregisters both local receivers, so reply and ask-price broadcasts are handled only while
     * the activity is resumed. The countdown is stopped only while the lesson has not begun.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "NEVideoPlayerActivity onPause");
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverReply);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverAskPrice);
        if (mCountdown1 != null && !mHasBegun){
            mCountdown1.stop();
        }
    }

    /**
     * Releases the controller and the video view before the superclass, then unregisters the phone
     * and screen observers that handleViews registered.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "NEVideoPlayerActivity onDestroy");
        mMediaController.destroy();
        mVideoView.destroy();
        super.onDestroy();
        NEPhoneCallStateObserver.getInstance().observeLocalPhoneObserver(localPhoneObserver, false);
        mScreenStateObserver.observeScreenStateObserver(screenStateObserver, false);
        mScreenStateObserver = null;
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "NEVideoPlayerActivity onStart");
        super.onStart();
    }

    /**
     * Restores playback only when onStop paused it, and not after an exit or while the screen is
     * off. The receivers are registered on every resume to pair with onPause, and the countdown
     * resumes only before the start with a known start time.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "NEVideoPlayerActivity onResume");
        super.onResume();
        if (!mBackPressed && !isScreenOff) {
            if (isBackground) {
                mVideoView.restorePlayWithForeground();
                isBackground = false;
            }
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverReply, mIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverAskPrice, mIntentFilterAskPrice);
        if (mCountdown1 != null && !mHasBegun && !TextUtils.isEmpty(mStartTime)){
            mCountdown1.start();
        }
    }

    /**
     * Pauses playback for the background unless the activity is finishing through back or exit, or
     * the screen observer already handled screen-off; isBackground records the pause so that
     * onResume restores it.
     */
    @Override
    protected void onStop() {
        Log.i(TAG, "NEVideoPlayerActivity onStop");
        super.onStop();
        if (!mBackPressed && !isScreenOff) {
            mVideoView.stopPlayWithBackground();
            isBackground = true;
        }
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "NEVideoPlayerActivity onRestart");
        super.onRestart();
    }


    /**
     * A click on the comment bar opens the dialog for a top-level comment: it forces comment mode
     * and resets the parent id that a reply broadcast may have set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.constraint_comment:
            case R.id.input_comment:
                mCommentType = TYPE_COMMENT;
                mParentId = 0;
                if (mTDialogComment != null)
                    mTDialogComment.show();
                break;
            default:
                break;
        }

    }

    /**
     * Shows the loading dialog and posts the comment with the user id read fresh from preferences,
     * the lesson id and mParentId, with anonymity sent as "1" or "0". On the UI thread the
     * callback dismisses the loading dialog and shows the server message; only on success does it
     * clear the input and close the dialog.
     */
    private void makeComment(String content, boolean anonymous, EditText editText) {
        mTDialogLoading.show();
        int userId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);
        ApiUtil.makeComment("" + userId, content, anonymous ? "1" : "0", "" + mLessonId, "2", "" + mParentId, new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                NEVideoPlayerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialogLoading.dismiss();
                        Toast.makeText(NEVideoPlayerActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                        if (result.result == ResponseResult.SUCCESS) {
                            editText.setText("");
                            mTDialogComment.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the loading dialog and submits the question with the course id, lecturer id, anonymity
     * flag and mAskPrice as strings. Only an AskResult is handled, and it is handled on the UI
     * thread.
     */
    private void askQuestion(String content, boolean anonymous, EditText editText) {
        mTDialogLoading.show();
        int userId = PreferenceManager.getDefaultSharedPreferences(this).getInt("user_id", 0);
        ApiUtil.askQuestion(content, "1", "" + userId,
                "" + mCourseId, "" + mLecturerId,
                anonymous ? "1" : "0", "" + mAskPrice, new OnGsonObjListener() {
                    @Override
                    public void onGson(BaseResult result) {
                        if (result instanceof AskResult) {
                            AskResult askResult = (AskResult) result;
                            NEVideoPlayerActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTDialogLoading.dismiss();
                                    if (askResult.result == ResponseResult.SUCCESS) {
                                        // A payLogId of "0" only shows the server message; any
                                        // other id opens PayActivity with the ask price, the
                                        // lecturer id and the parsed id, where text that is not a
                                        // number becomes 0 and "57" becomes 57.
                                        if ("0".equals(askResult.data.payLogId)) {
                                            Toast.makeText(NEVideoPlayerActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Intent intent = new Intent(NEVideoPlayerActivity.this, PayActivity.class);
                                            intent.putExtra("entry", PayActivity.ENTRY_ASK_5);
                                            intent.putExtra("amount", mAskPrice);
                                            int payLogId = 0;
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
                                        Toast.makeText(NEVideoPlayerActivity.this, result.msg, Toast.LENGTH_SHORT).show();
                                    }


                                }
                            });

                        }
                    }
                });
    }

    /**
     * 获取轮播图
     */
    private void getBanner() {
        // Loads the lesson detail and uses its topUrls as the banner pictures, or the single
        // course image when topUrls is null or empty. The mapped list replaces mLessonPicList, and
        // the banner is then built on the UI thread; a failed or non-matching result leaves the
        // banner unchanged.
        ApiUtil.getLessonDetail(mLessonId + "", String.valueOf(mUserId), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                if (result != null && result instanceof LessonHourDetailResult) {
                    LessonHourDetailResult response = (LessonHourDetailResult) result;
                    if (response.result == ResponseResult.SUCCESS) {
                        LessonHourDetailModel data = response.data;
                        if (data != null) {
                            List<String> strList = new ArrayList<>();
                            List<String> topUrls = data.topUrls;
                            if (topUrls != null && !topUrls.isEmpty()) {
                                strList.addAll(topUrls);
                            } else {
                                strList.add(mCourseImgUrl);
                            }
                            List<LessonPic> list = DataMapper.String2LessonPic(strList);
                            mLessonPicList.clear();
                            mLessonPicList.addAll(list);
                            NEVideoPlayerActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initBanner();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Skips the work when the activity was destroyed before the detail request answered. The
     * banner shows mLessonPicList without looping.
     */
    private void initBanner() {
        if (!isDestroyed()) {
            mBanner.setPages(
                    new CBViewHolderCreator<LessonPicHolder>() {
                        @Override
                        public LessonPicHolder createHolder() {
                            return new LessonPicHolder();
                        }
                    }, mLessonPicList)
                    .setCanLoop(false);
        }
    }


}
