/*
 * Plays the lessons of one course through a bound PlayerService and keeps this screen's controls
 * in step with it. The course, the lesson and the user are read from default SharedPreferences.
 * refresh then loads the lesson list, from the network when it is available or else from
 * downloaded lessons in the local database. It builds a PlayerCourse and binds the player only
 * once storage permission is held. mPlayerState mirrors the player and drives the play icon, and
 * mRunnable polls the binder once a second to move the seek bar. Player broadcasts and local
 * broadcasts for replies and ask prices keep the UI and dialogs current, and every lesson switch
 * goes through refreshDetail.
 */
package com.caldalix.salesandmarket.player;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bumptech.glide.request.RequestOptions;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.joanzapata.iconify.widget.IconTextView;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.data.DataMapper;
import com.caldalix.salesandmarket.data.bean.Lesson;
import com.caldalix.salesandmarket.data.db.DownloadedLessonDb;
import com.caldalix.salesandmarket.data.holder.LessonPicHolder;
import com.caldalix.salesandmarket.data.net.model.LessonHourDetailModel;
import com.caldalix.salesandmarket.data.net.model.LessonModel;
import com.caldalix.salesandmarket.data.net.response.AskResult;
import com.caldalix.salesandmarket.data.net.response.BaseResult;
import com.caldalix.salesandmarket.data.net.response.LessonHourDetailResult;
import com.caldalix.salesandmarket.ui.LessonCommentFragment;
import com.caldalix.salesandmarket.ui.LessonDetailFragment2;
import com.caldalix.salesandmarket.ui.PayActivity;
import com.caldalix.salesandmarket.ui.common.activity.TabBaseActivity;
import com.caldalix.salesandmarket.util.ApiUtil;
import com.caldalix.salesandmarket.util.DbUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.StringUtil;
import com.caldalix.salesandmarket.util.Utility;
import com.caldalix.salesandmarket.util.constant.CourseType;
import com.caldalix.salesandmarket.util.constant.MyNumbers;
import com.caldalix.salesandmarket.util.constant.ResponseResult;
import com.caldalix.salesandmarket.util.download.DownloadService;
import com.caldalix.salesandmarket.util.myinterface.OnGetLessonsListener;
import com.caldalix.salesandmarket.util.myinterface.OnGsonObjListener;
import com.timmy.tdialog.TDialog;
import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.base.TBaseAdapter;
import com.timmy.tdialog.list.TListDialog;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * One onClick switch handles every control view that setListeners registers with this activity:
 * previous, next, play, list, note and comment.
 */
public class LessonAudioPlayerActivity extends TabBaseActivity implements View.OnClickListener {
    /**
     * These two values are the only states mPlayerState takes; setPlayBtnByState shows the pause
     * icon for PLAYING and the play icon for PAUSED.
     */
    public static final int PLAYER_STATE_PLAYING = 1;
    public static final int PLAYER_STATE_PAUSED = 2;
     public static final String CURRENT_COURSE_TYPE ="CURRENT_COURSE_TYPE";
     /**
      * Boolean intent extra read in initData; when true, onServiceConnected starts playback as
      * soon as the player binds instead of only showing the current state.
      */
     public static final String IS_INSTANT_PLAY = "IS_INSTANT_PLAY";
     /**
      * Only consulted together with IS_INSTANT_PLAY; when both are true, playback starts through
      * playMusicFromHistory, which seeks to HAS_PLAYED_PROGRESS.
      */
     public static final String IS_FROM_HISTORY = "IS_FROM_HISTORY";
    /**
     * Int extra that is passed to seekToPositon after play, so it uses the same scale as the
     * binder's play position; it defaults to 0.
     */
    public static final String HAS_PLAYED_PROGRESS = "HAS_PLAYED_PROGRESS";
     /**
      * Keys declared for callers; initData takes the lesson, course and teacher values from
      * SharedPreferences rather than from these intent extras.
      */
     public static final String LESSON_ID ="lesson_id";
    public static final String COURSE_NAME ="COURSE_NAME";
    public static final String TEACHER_NAME ="TEACHER_NAME";
    private static final String TAG = "AudioPlayer";
    private IconTextView mIconPrevious;
    private IconTextView mIconNext;
    private IconTextView mIconPlay;
    private IconTextView mIconList;
    private IconTextView mIconTakeNote;
    private ConvenientBanner mImgTop;
    private View mViewListMask;
    private View mViewTakeNoteMask;
    private ConstraintLayout mConstraintComment;
    private TextView mInputComment;
    private TextView mTxtTimePlayed;
    private SeekBar mSeekBar;
    private TextView mTxtTimeTotal;
    private SurfaceView mSvVideo;
    /**
     * Null until onServiceConnected runs, which is why most handlers return early when it is null.
     */
    private PlayerService.PlayBinder mPlayBinder;
    /**
     * Set when the player service connects and cleared on disconnect; onDestroy unbinds
     * mConnection only when it is true.
     */
    private boolean mIsServiceConnected;
    private boolean mIsDownloadServiceConnected;
    /**
     * Set to CONTROL_PRIMARY when the play icon is clicked.
     */
    private int mControl;
    /**
     * Local mirror of the player's state, starting as PAUSED; it is set by this activity's play,
     * pause, next and previous paths and by player broadcasts, and read from the binder only when
     * the service connects.
     */
    private int mPlayerState=PLAYER_STATE_PAUSED;
    private RequestOptions mRequestOptions = new RequestOptions().placeholder(R.drawable.u8220);
    /**
     * Only checked for emptiness before playing and passed to the history save; the binder itself
     * is told which lesson to play by mLessonId.
     */
    private String mAudioUrl;
    /**
     * The playlist, shared by the list dialog adapter, the index lookups in nextMusic and
     * previousMusic, and the index sent with NEXT and PREVIOUS broadcasts; refresh refills it in
     * place.
     */
    private List<Lesson>mList=new ArrayList<>();
    private TBaseAdapter mTBaseAdapter;
    /**
     * Built only when a LESSON_DETAIL local broadcast arrives, so until then comment clicks and
     * replies find it null and show nothing.
     */
    private TDialog mTDialogComment;
    private TDialog mTDialogTakeNote;
    private BroadcastReceiver mReceiverReply;
     private BroadcastReceiver mReceiverPlayer;
     private IntentFilter mIntentFilter;
    private IntentFilter mIntentFilterAskPrice;
    private TDialog mTDialogLoading;
    private int mUserId;
      private int mLessonId;
    private String mTeacherName;
    private String mCourseName;
    private int mCourseId;
    /**
     * Picks which request the dialog button sends: makeComment for TYPE_COMMENT, askQuestion for
     * TYPE_ASK. The tabs in the dialog switch it, and opening the dialog from the comment bar
     * resets it.
     */
    private byte mCommentType=TYPE_COMMENT;
     private static final byte TYPE_COMMENT =1;
    private static final byte TYPE_ASK =2;
    /**
     * 0 marks a top-level comment; the REPLY_COMMENT broadcast sets it to the comment being
     * answered before the dialog opens.
     */
    private int mParentId;
    private boolean mIsInstantPlay;
    /**
     * Built in refresh before the player service is bound; onServiceConnected does nothing while
     * it is null.
     */
    private PlayerCourse mPlayerCourse;
    private int mLecturerId;
    /**
     * Used both as the mControl value and as the request code for the storage permission that
     * gates binding the player.
     */
    private static final int CONTROL_PRIMARY = 1;
    private BroadcastReceiver mReceiverAskPrice;
    /**
     * Price from the LESSON_DETAIL broadcast; shown in the comment dialog and sent with
     * askQuestion and to PayActivity.
     */
    private double mAskPrice;
    private SurfaceHolder mSurfaceHolder;
    private Lesson mLesson;
    private String mCourseImgUrl;
    private boolean mIsFromHistory;
    /**
     * Records that opening the note dialog paused playback, so that dismissing it resumes playback
     * only in that case.
     */
    private boolean mIsPlayingBeforeNote;
    private int mHasPlayedProgress;
     private TListDialog mTListDialog;
    private ServiceConnection mConnection = new ServiceConnection() {
        // Pushes the course to the service, then adopts the service's current state. It also
        // starts playback right away when the screen was opened for instant play.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIsServiceConnected = true;
            mPlayBinder = (PlayerService.PlayBinder) service;
            if(mPlayBinder!=null&&mPlayerCourse!=null) {
                    mPlayBinder.setPlayerCourse(mPlayerCourse);
                    // The service may already be playing, so the activity takes over the PLAYING
                    // state and starts the once-a-second poll.
                    if(mPlayBinder.isPlaying()){
                        mPlayerState=PLAYER_STATE_PLAYING;
                        setDuration();
                        mHandler.post(mRunnable);
                    }else {
                        mPlayerState=PLAYER_STATE_PAUSED;
                        LogUtil.w(TAG,"onServiceConnected:mPlayerState = PLAYER_STATE_PAUSED");
                        // When paused but already prepared, duration and position are shown once
                        // without starting the poll.
                        if(mPlayBinder.isMediaPlayerPrepared()) {
                            LogUtil.w(TAG,"onServiceConnected:isMediaPlayerPrepared");
                            setDuration();
                            setCurrentPosition();
                        }
                    }
                if(mIsInstantPlay){
                     // Removes the poll already posted above; playMusic and playMusicFromHistory
                     // post mRunnable again, and without this two polling chains would run at
                     // once.
                     if(mPlayerState==PLAYER_STATE_PLAYING)
                    {
                        mHandler.removeCallbacks(mRunnable);
                    }
                         if(mIsFromHistory){
                             playMusicFromHistory();
                         }else {
                             LogUtil.w(TAG,"playMusic onServiceConnected");
                             playMusic(true);
                         }
                }else {
                    // Without instant play, only the icon is updated to match the state found.
                    setPlayBtnByState();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // mPlayBinder is not cleared here, so the null checks elsewhere do not see the
            // disconnect.
            mIsServiceConnected = false;
        }
    };
    /**
     * Created during activity construction, so it posts to the main thread where the seek bar and
     * text views can be touched.
     */
    private Handler mHandler=new Handler();

    /**
     * Refreshes the position and reposts itself every 1000 ms; each post starts a separate chain,
     * and removeCallbacks stops every pending one.
     */
    private Runnable mRunnable=new Runnable() {
        @Override
        public void run() {
            setCurrentPosition();
            mHandler.postDelayed(mRunnable,1000);
        }
    };
    private DownloadService.DownloadBinder mDownloadBinder;
    /**
     * The download binder is used by the download icons in the online list and, after permission
     * is granted, by onRequestPermissionsResult.
     */
    private ServiceConnection mDownloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIsDownloadServiceConnected = true;
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * Filled by checkDownloadPermission in initData and updated by the download permission result.
     */
    private boolean mHasDownloadPermission;
    private static final int MY_PERMISSIONS_REQUEST_DOWNLOAD = 11;
    /**
     * Remembers the lesson whose download icon was tapped, so the download can start once
     * permission is granted.
     */
    private Lesson mDownloadLesson;
    private ScrollableLayout mScrollableLayout;

    @Override
    protected void setLayoutId() {
        // Content layout that the base activity inflates before handleViews looks up the views.
        mLayoutId = R.layout.activity_lesson2;
    }

    @Override
    protected void initData() { SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId=preferences.getInt("user_id",0);  //正在播放课程的相关信息;
        mCourseId= preferences.getInt("COURSE_ID",0);
        mLessonId=preferences.getInt("LESSON_ID",0);
        mAudioUrl=preferences.getString("AUDIO_URL","");
        mLecturerId=preferences.getInt("WRITER_ID",0);
        mTeacherName = preferences.getString("TEACHER_NAME", "");
        mCourseName=preferences.getString("COURSE_NAME","");
        mCourseImgUrl=preferences.getString("COURSE_IMG_URL","");
        Intent intent=getIntent();
        mIsInstantPlay=intent.getBooleanExtra(IS_INSTANT_PLAY,false);
        mIsFromHistory=intent.getBooleanExtra(LessonAudioPlayerActivity.IS_FROM_HISTORY,false);
        mHasPlayedProgress= intent.getIntExtra(HAS_PLAYED_PROGRESS, 0);
        // Both tab lists are cleared first, so running initData again does not duplicate the two
        // tabs.
        mTitleDataList.clear();
        mTitleDataList.add("详情");
        mTitleDataList.add("评论");
        mFragmentList.clear();
        mFragmentList.add(new LessonDetailFragment2());
        mFragmentList.add(new LessonCommentFragment());
        // Storage permission is only checked here; it is requested later, when the lesson list is
        // ready or when a download icon is tapped.
        checkDownloadPermission();
    }

    @Override
    protected void handleViews() {
        // Looks up the views, builds the dialogs and the receivers, binds DownloadService, and
        // starts loading lessons through refresh.
        mImgTop = (ConvenientBanner) findViewById(R.id.imgTop);
        mIconPrevious = (IconTextView) findViewById(R.id.icon_previous);
        mIconNext = (IconTextView) findViewById(R.id.icon_next);
        mTxtTimePlayed = (TextView) findViewById(R.id.txt_time_played);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mTxtTimeTotal = (TextView) findViewById(R.id.txt_time_total);
        mIconPlay = (IconTextView) findViewById(R.id.icon_play);
        mViewListMask = findViewById(R.id.view_list_mask);
        mIconList = (IconTextView) findViewById(R.id.icon_list);
        mViewTakeNoteMask = findViewById(R.id.view_take_note_mask);
        mConstraintComment = (ConstraintLayout)findViewById(R.id.constraint_comment);
        mInputComment = (TextView) findViewById(R.id.input_comment);

        mSvVideo = (SurfaceView) findViewById(R.id.sv_video);
        // Kept so resolveDisplaySurfaceView can attach the player output to this surface when the
        // current lesson is a video.
        mSurfaceHolder = mSvVideo.getHolder();
        // Starts loading lessons; the player service is bound only at the end of that load, so the
        // player is not yet connected when handleViews returns.
        refresh();
        mTDialogLoading=Utility.createTDialog(getSupportFragmentManager(),false);
        // The note dialog saves the typed text together with the current play position through
        // ApiUtil.takeNote.
        mTDialogTakeNote = new TDialog.Builder(getSupportFragmentManager())
                .setLayoutRes(R.layout.dialog_take_note)
                .setScreenWidthAspect(this, 1f)
                .setGravity(Gravity.BOTTOM)
                .setDimAmount(MyNumbers.DIM)
                .addOnClickListener(R.id.btn_save)
                .setOnBindViewListener(new OnBindViewListener() { //配置绑定视图
                    @Override
                    public void bindView(BindViewHolder viewHolder) {
                        EditText editText=(EditText)viewHolder.getView(R.id.editText);

                        // Each bind starts from an empty note field.
                        editText.setText("");
                    }
                })
                .setOnViewClickListener(new OnViewClickListener() {
                    @Override
                    public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                        EditText editText = (EditText)viewHolder.getView(R.id.editText);
                        String content = editText.getText().toString();
                        if(TextUtils.isEmpty(content)){
                            Toast.makeText(LessonAudioPlayerActivity.this,R.string.please_enter_content,Toast.LENGTH_SHORT).show();

                            return;
                        }
                        // A note is stamped with the current play position; 1000 is sent only when
                        // no player is bound.
                        int nodeTime=1000;
                       if(mPlayBinder==null){

                       }else {
                           nodeTime=mPlayBinder.getPlayPosition();
                       }

                        // All ids and the time are sent as strings; for example user 5 and
                        // position 42000 become "5" and "42000".
                        ApiUtil.takeNote(""+mUserId, ""+mLessonId, content,
                                            ""+nodeTime, new OnGsonObjListener() {
                                                @Override
                                                public void onGson(final BaseResult result) {
                                                    // The toast is posted through runOnUiThread so it
                                                    // shows on the main thread whatever thread delivers
                                                    // the callback.
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(LessonAudioPlayerActivity.this,result.msg,Toast.LENGTH_SHORT).show();
                                                        }
                                                    });

                                                }
                                            });
                        // The dialog closes as soon as the request is sent, without waiting for
                        // the result, and closing it runs the dismiss listener below.
                        tDialog.dismiss();

                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {


                        if(mPlayBinder==null){
                            return;
                        }
                        // Playback resumes only if opening the note paused it; the flag is cleared
                        // first, so a later dismissal does not resume again.
                        if(mPlayerState==PLAYER_STATE_PAUSED) {
                            if(mIsPlayingBeforeNote){
                                mIsPlayingBeforeNote=false;
                                playMusic(true);
                            }
                        }
                    }
                })
                .create();

        // The reply broadcast carries the id of the comment being answered, which makeComment
        // sends as the parent; a missing extra gives 0, a top-level comment.
        mReceiverReply = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                mParentId=intent.getIntExtra("parent_id",0);
                if(mTDialogComment!=null){
                    mTDialogComment.show();
                }

            }
        };
        // This filter and the ask-price filter are registered with LocalBroadcastManager in
        // onResume and removed in onPause, so they only act while the screen is in front.
        mIntentFilter = new IntentFilter("com.caldalix.salesandmarket.REPLY_COMMENT");

        // Each LESSON_DETAIL broadcast stores the ask price and rebuilds the comment dialog,
        // replacing any earlier instance.
        mReceiverAskPrice = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context,final Intent intent) {
                mAskPrice=intent.getDoubleExtra("ask_price",0);
                mTDialogComment = new TDialog.Builder(getSupportFragmentManager())
                        .setLayoutRes(R.layout.dialog_comment)
                        .setScreenWidthAspect(LessonAudioPlayerActivity.this, 1f)
                        .setGravity(Gravity.BOTTOM)
                        .setDimAmount(MyNumbers.DIM)
                        .addOnClickListener(R.id.txt_comment,R.id.txt_ask,R.id.btn)
                        .setOnBindViewListener(new OnBindViewListener() { //配置绑定视图
                            @Override
                            public void bindView(BindViewHolder viewHolder) {
                                // The price is joined as a double, so 10 shows as "￥10.0" and 9.9
                                // as "￥9.9".
                                viewHolder.setText(R.id.txt_price,"￥"+mAskPrice);
                            }
                        })
                        .setOnViewClickListener(new OnViewClickListener() {
                            @Override
                            public void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog) {
                                TextView textViewComment=(TextView)viewHolder.getView(R.id.txt_comment);
                                TextView textViewAsk=(TextView)viewHolder.getView(R.id.txt_ask);
                                View viewCommentIndicator=viewHolder.getView(R.id.indicator_comment);
                                View viewAsk=viewHolder.getView(R.id.indicator_ask);
                                EditText editText=(EditText)viewHolder.getView(R.id.editText);
                                CheckBox checkBox=(CheckBox)viewHolder.getView(R.id.checkbox);
                                Button btn=(Button)viewHolder.getView(R.id.btn);
                                TextView txtPrice=(TextView)viewHolder.getView(R.id.txt_price);

                                // The dialog's three clickable views share this handler: the send
                                // button, and the two tabs that switch between comment and ask
                                // mode.
                                switch (view.getId()){
                                    case R.id.btn:
                                        String content=editText.getText().toString();
                                        if(TextUtils.isEmpty(content)){

                                            Toast.makeText(LessonAudioPlayerActivity.this,R.string.please_enter_content,Toast.LENGTH_SHORT).show();
                                        }else{
                                            // In comment mode the dialog stays open; makeComment
                                            // clears the text and dismisses it only when the
                                            // server reports success.
                                            if(mCommentType==TYPE_COMMENT) {
                                                makeComment(content,checkBox.isChecked(),editText);
                                            }else if(mCommentType==TYPE_ASK){
                                                // In ask mode the dialog is closed before the
                                                // request, because a paid answer goes on to
                                                // PayActivity.
                                                editText.setText("");
                                                tDialog.dismiss();
                                                askQuestion(content,checkBox.isChecked(),editText);
                                            }
                                        }
                                        break;
                                    case R.id.txt_ask:
                                        // The ask tab turns yellow and shows its indicator, the
                                        // ask hint, the ask labels and the price.
                                        mCommentType=TYPE_ASK;
                                        textViewComment.setTextColor(ResourcesCompat.getColor(getResources(),R.color.black_light, null));
                                        textViewAsk.setTextColor(ResourcesCompat.getColor(getResources(),R.color.yellow, null));
                                        viewCommentIndicator.setVisibility(View.INVISIBLE);
                                        viewAsk.setVisibility(View.VISIBLE);
                                        editText.setHint(R.string.ask_tip);
                                        checkBox.setText(R.string.anonymous_ask);
                                        btn.setText(R.string.ask);
                                        txtPrice.setVisibility(View.VISIBLE);
                                        break;
                                    case R.id.txt_comment:
                                        // The comment tab reverses every change made by the ask
                                        // tab and hides the price.
                                        mCommentType=TYPE_COMMENT;
                                        textViewComment.setTextColor(ResourcesCompat.getColor(getResources(),R.color.yellow, null));
                                        textViewAsk.setTextColor(ResourcesCompat.getColor(getResources(),R.color.black_light, null));
                                        viewCommentIndicator.setVisibility(View.VISIBLE);
                                        viewAsk.setVisibility(View.INVISIBLE);
                                        editText.setHint(R.string.please_comment);
                                        checkBox.setText(R.string.anonymous_comment);
                                        btn.setText(R.string.make_comment);
                                        txtPrice.setVisibility(View.INVISIBLE);
                                        break;
                                    default:break;
                                }

                            }
                        })
                        .create();
            }
        };
        mIntentFilterAskPrice=new IntentFilter("com.caldalix.salesandmarket.LESSON_DETAIL");

        // Keeps this screen in step with player broadcasts; the player was already told to act, so
        // the handlers below pass false and update only state, icon and polling.
        mReceiverPlayer=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                switch (intent.getAction()){
                    case "com.caldalix.salesandmarket.PLAY_MUSIC":
                        if(mPlayBinder==null){
                            return;
                        }
                        // Acts only on a real state change, which avoids posting a second poll
                        // when the UI already shows PLAYING.
                        if(mPlayerState==PLAYER_STATE_PAUSED) {
                            playMusic(false);
                        }
                        break;
                    case "com.caldalix.salesandmarket.PAUSE_MUSIC":
                    case "com.caldalix.salesandmarket.STOP_MUSIC":
                        if(mPlayBinder==null){
                            return;
                        }
                        // Pause and stop are handled the same way; pauseMusic(false) still saves
                        // play history and stops the poll.
                        if(mPlayerState==PLAYER_STATE_PLAYING) {
                            pauseMusic(false);
                        }
                        break;
                    case "com.caldalix.salesandmarket.NEXT":
                    case "com.caldalix.salesandmarket.PREVIOUS":
                        // The player has already moved on and is playing, so the icon is switched
                        // before the index is checked.
                        mPlayerState=PLAYER_STATE_PLAYING;

                            setPlayBtnByState();
                            // The index refers to mList order; a missing extra gives 0, and
                            // out-of-range values are ignored after the icon update.
                            int currentIndex = intent.getIntExtra("currentIndex",0);
                        if(mList==null||mList.isEmpty()){
                            return;
                        }
                        if(currentIndex<0||currentIndex>=mList.size()){
                            return;
                        }
                            mLesson=mList.get(currentIndex);
                            if(mLesson!=null){
                               mLessonId=mLesson.getId();
                               mAudioUrl= mLesson.getVideoUrl();
                                refreshDetail();
                                // The poll is restarted so the seek bar follows the new lesson
                                // from its start.
                                mHandler.removeCallbacks(mRunnable);
                                setDuration();
                                mHandler.post(mRunnable);
                            }



                        break;
                    case "com.caldalix.salesandmarket.MUSIC_PREPARED":

                        // Once the new media is prepared, its duration and position can be read,
                        // and the surface is shown or hidden by lesson type.
                        if(mPlayBinder!=null&&mPlayBinder.isMediaPlayerPrepared()){
                            setDuration();
                            setCurrentPosition();
                            resolveDisplaySurfaceView();
                        }

                        break;
                }
            }
        };
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.PAUSE_MUSIC");
        intentFilter.addAction("com.caldalix.salesandmarket.STOP_MUSIC");
        intentFilter.addAction("com.caldalix.salesandmarket.PLAY_MUSIC");
         intentFilter.addAction("com.caldalix.salesandmarket.NEXT");
        intentFilter.addAction("com.caldalix.salesandmarket.PREVIOUS");
        intentFilter.addAction("com.caldalix.salesandmarket.MUSIC_PREPARED");
        // Unlike the two local receivers, this receiver is registered globally and removed only in
        // onDestroy, so it keeps updating state while the screen is paused.
        registerReceiver(mReceiverPlayer,intentFilter);
        Intent downloadServiceIntent = new Intent(LessonAudioPlayerActivity.this, DownloadService.class);
        // The service is started as well as bound, so it keeps running after onDestroy unbinds.
        startService(downloadServiceIntent);
        bindService(downloadServiceIntent, mDownloadConnection,BIND_AUTO_CREATE);
        setListeners();

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        switch (requestCode) {
            case CONTROL_PRIMARY:
                // Without storage permission the player is never bound, so a denial closes the
                // screen.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initPlayerService();
                }else {
                      finish();
                }
                break;
            case MY_PERMISSIONS_REQUEST_DOWNLOAD:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    mHasDownloadPermission=true;
                    // Starts the download that was waiting on this permission, provided the
                    // download binder has connected.
                    if(mDownloadBinder!=null&&mDownloadLesson!=null)
                        mDownloadBinder.startDownload(mDownloadLesson);
                }else {
                    mHasDownloadPermission=false;
                }
                break;
            default:break;
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so broadcasts sent while paused are
        // not received.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverReply, mIntentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverAskPrice, mIntentFilterAskPrice);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverReply);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverAskPrice);

    }

    @Override
    protected void onDestroy() {
        // Unbinds only the connections that reached onServiceConnected, stops the poll so it
        // cannot run after destruction, and removes the global receiver.
        super.onDestroy();
        if(mIsServiceConnected)
            unbindService(mConnection);
        if(mIsDownloadServiceConnected){
            unbindService(mDownloadConnection);
        }
        mHandler.removeCallbacks(mRunnable);
        unregisterReceiver(mReceiverPlayer);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.constraint_comment:
            case R.id.input_comment:{
                // Ensures the dialog opens in comment mode even if it was last left on the ask
                // tab.
                mParentId=0;//设置mParentId=0即标志主评论
                mCommentType=TYPE_COMMENT;
                if(mTDialogComment!=null) {
                    mTDialogComment.show();

                }
            }break;
            case R.id.icon_next:
                nextMusic(true);
                break;
            case R.id.icon_play:
                // Play toggles: handlePlay pauses when PLAYING and plays otherwise.
                mControl=CONTROL_PRIMARY;
                handlePlay();
                break;
            case R.id.icon_previous:
                previousMusic(true);
                break;
            // The list dialog exists only after refresh has built it, so taps before that do
            // nothing.
            case R.id.view_list_mask:if(mTListDialog!=null){mTListDialog.show();}break;
            case R.id.view_take_note_mask:
                // A playing lesson is paused while a note is written; the flag makes the note
                // dialog's dismiss listener resume it.
                if(mPlayBinder!=null&&mPlayerState==PLAYER_STATE_PLAYING){
                    mIsPlayingBeforeNote=true;
                    pauseMusic(true);
                }
               mTDialogTakeNote.show();
               break;
            default:break;
        }
    }
    /**
     * Starting as well as binding lets playback outlive this activity; the connection callback
     * then pushes the course and syncs the UI.
     */
    private void initPlayerService(){
        Intent intent = new Intent(LessonAudioPlayerActivity.this, PlayerService.class);
        startService(intent);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }
    /**
     * Every control view uses this activity as its click listener, and only the seek bar gets its
     * own listener.
     */
    private void setListeners() {
        mIconPrevious.setOnClickListener(this);
        mIconNext.setOnClickListener(this);
        mViewListMask.setOnClickListener(this);
        mIconPlay.setOnClickListener(this);
        mViewTakeNoteMask.setOnClickListener(this);
        mInputComment.setOnClickListener(this);
        mConstraintComment.setOnClickListener(this);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
               // Only drags by the user seek; the programmatic setProgress in setCurrentPosition
               // arrives with fromUser false, so it does not feed back into a seek.
               if(fromUser){
                   if(mPlayBinder==null){
                       return;
                   }
                   // Progress is on the duration scale because setDuration sets the seek bar's max
                   // to the duration.
                   mPlayBinder.seekToPositon(progress);
                   setCurrentPosition();
               }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Any value other than the two states leaves the icon text unchanged.
     */
    private void setPlayBtnByState() {
        if(mPlayerState==PLAYER_STATE_PLAYING){
            mIconPlay.setText("{icon-paused}");

        }else if(mPlayerState==PLAYER_STATE_PAUSED){
            mIconPlay.setText("{icon-play}");

        }
    }

    /**
     * Chooses the lesson source by connectivity, marks the lesson whose id equals mLessonId as
     * selected, builds the PlayerCourse, and then binds the player and builds the list dialog on
     * the UI thread.
     */
    private void refresh() {
        ConnectivityManager connectionManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isAvailable()){

            Utility.getLessons(mCourseId, mUserId, new OnGetLessonsListener() {
                @Override
                public void onGetLessons(LessonModel lessonModel) {
                    // The server list is reversed in place before both mList and the PlayerCourse
                    // lessons are built from it, so the two lists share one order.
                    Collections.reverse(lessonModel.list);
                    List<Lesson> lessons = DataMapper.lessons(lessonModel.list, "");
                    mList.clear();
                    mList.addAll(lessons);

                    // Exactly the lesson whose id equals mLessonId becomes mLesson and is
                    // selected; if none matches, mLesson keeps its old value.
                    for (Lesson lesson:mList){
                        if(lesson.getId()==mLessonId){
                            mLesson=lesson;
                            lesson.setSelected(true);
                        }else {
                            lesson.setSelected(false);
                        }
                    }
                    mPlayerCourse=new PlayerCourse(mCourseId,mCourseName,mLecturerId,mTeacherName,mCourseImgUrl,DataMapper.playerLessons(lessonModel.list)) ;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The player is bound only when storage permission is held; otherwise
                            // the request result binds it or closes the screen.
                            if (ContextCompat.checkSelfPermission(LessonAudioPlayerActivity.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(LessonAudioPlayerActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        CONTROL_PRIMARY);
                            }else {
                                initPlayerService();
                            }
                            mTBaseAdapter = new TBaseAdapter<Lesson>(R.layout.item_lesson_play_list,mList) {
                                @Override
                                protected void onBind(BindViewHolder holder, int position, final Lesson lesson) {
                                    holder.setText(R.id.txt_title,lesson.getTitle());
                                    final IconTextView iconDownload=(IconTextView)holder.getView(R.id.icon_download);
                                    // The database is queried on every bind to decide whether this
                                    // lesson has already been downloaded.
                                    final List<DownloadedLessonDb> list = DataSupport.where("lessonId = ?", "" + lesson.getId()).find(DownloadedLessonDb.class);
                                    // The download icon shows only for lessons with no downloaded
                                    // record, and a tap starts the download or first asks for
                                    // permission.
                                    if (list==null||list.isEmpty()){
                                        iconDownload.setVisibility(View.VISIBLE);
                                        iconDownload.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mDownloadLesson=lesson;
                                                if(mHasDownloadPermission){
                                                    if(mDownloadBinder==null){

                                                    }else {
                                                        mDownloadBinder.startDownload(lesson);
                                                    }

                                                }else {
                                                    ActivityCompat.requestPermissions(LessonAudioPlayerActivity.this,
                                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            MY_PERMISSIONS_REQUEST_DOWNLOAD);
                                                }
                                            }
                                        });

                                    }else {
                                        iconDownload.setVisibility(View.INVISIBLE);
                                    }

                                }
                            };
                            // The playlist dialog is anchored at the bottom, full width and 40% of
                            // the screen height.
                            mTListDialog = new TListDialog.Builder(getSupportFragmentManager())
                                    .setScreenHeightAspect(LessonAudioPlayerActivity.this, 0.4f)
                                    .setScreenWidthAspect(LessonAudioPlayerActivity.this, 1.0f)
                                    .setGravity(Gravity.BOTTOM)
                                    .setDimAmount(MyNumbers.DIM)
                                    .setAdapter(mTBaseAdapter)
                                    .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<Lesson>() {
                                        @Override
                                        public void onItemClick(BindViewHolder holder, int position, Lesson item, TDialog tDialog) {


                                                mLesson = item;
                                                mLessonId = item.getId();
                                                mAudioUrl = item.getVideoUrl();
                                            // Selection is matched by reference, so only the
                                            // tapped item is marked and every other item is
                                            // cleared.
                                            for(Lesson l:mList){
                                                if(l==item){
                                                    l.setSelected(true);
                                                }else {
                                                    l.setSelected(false);
                                                }

                                            }
                                                // In this online list, playMusic runs without a
                                                // binder check.
                                                playMusic(true);
                                                refreshDetail();

                                            tDialog.dismiss();
                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                        }
                                    })
                                    .create();
                        }
                    });


                }
            });
        }else {
            // Offline, the playlist is every downloaded lesson of this course, in ascending
            // lessonId order.
            List<DownloadedLessonDb> list = DataSupport.order("lessonId").where("courseId = ?", "" + mCourseId).find(DownloadedLessonDb.class);
           mList.clear();
            mList.addAll(DataMapper.DownloadedLesson2Lesson(list));
            for (Lesson lesson:mList){
                if(lesson.getId()==mLessonId){
                    mLesson=lesson;
                    lesson.setSelected(true);
                }else {
                    lesson.setSelected(false);
                }
            }
            // The player course is built from the same database rows, so its lesson order matches
            // mList.
            mPlayerCourse=new PlayerCourse(mCourseId,mCourseName,mLecturerId,mTeacherName,mCourseImgUrl,DataMapper.playerLessons2(list)) ;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ContextCompat.checkSelfPermission(LessonAudioPlayerActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(LessonAudioPlayerActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                CONTROL_PRIMARY);
                    }else {
                        initPlayerService();
                    }

                    // The offline list shows only titles, with no download icon.
                    mTBaseAdapter = new TBaseAdapter<Lesson>(R.layout.item_lesson_play_list,mList) {
                        @Override
                        protected void onBind(BindViewHolder holder, int position, final Lesson lesson) {
                            holder.setText(R.id.txt_title,lesson.getTitle());

                        }
                    };
                    mTListDialog = new TListDialog.Builder(getSupportFragmentManager())
                            .setScreenHeightAspect(LessonAudioPlayerActivity.this, 0.4f)
                            .setScreenWidthAspect(LessonAudioPlayerActivity.this, 1.0f)
                            .setGravity(Gravity.BOTTOM)
                            .setDimAmount(MyNumbers.DIM)
                            .setAdapter(mTBaseAdapter)
                            .setOnAdapterItemClickListener(new TBaseAdapter.OnAdapterItemClickListener<Lesson>() {
                                @Override
                                public void onItemClick(BindViewHolder holder, int position, Lesson item, TDialog tDialog) {


                                    mLesson = item;
                                    mLessonId = item.getId();
                                    mAudioUrl = item.getVideoUrl();
                                    for(Lesson l:mList){
                                        if(l==item){
                                            l.setSelected(true);
                                        }else {
                                            l.setSelected(false);
                                        }

                                    }
                                    // Playback is restarted only when the player is bound, and the
                                    // old poll is removed before playMusic posts a new one.
                                    if(mPlayBinder!=null){
                                        mHandler.removeCallbacks(mRunnable);
                                        playMusic(true);
                                    }
                                    refreshDetail();

                                    tDialog.dismiss();
                                }
                            })
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            })
                            .create();
                }
            });

        }

        // The banner is requested at once for the lesson id held now, without waiting for the
        // lesson list to load.
        getTopImg(mLessonId);
    }


    private void getTopImg(int lessonId){
        // Fetches the lesson's image URLs and fills the top banner with them on the UI thread.
        ApiUtil.getLessonDetail(""+lessonId, String.valueOf(mUserId), new OnGsonObjListener() {
            @Override
            public void onGson(BaseResult result) {
                final List<String>imgUrls=new ArrayList<>();
                // A failed or empty response leaves the list empty, and it is handled the same way
                // as a lesson with no images.
                if(result!=null&&result.result==ResponseResult.SUCCESS){
                    LessonHourDetailResult lessonHourDetailResult=(LessonHourDetailResult)result;
                    LessonHourDetailModel data = lessonHourDetailResult.data;
                    if(data!=null&&data.imgUrls!=null){
                        imgUrls.clear();
                        imgUrls.addAll(data.imgUrls);

                    }

                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {


                        // The response can arrive after the activity is gone, and setting pages on
                        // a destroyed screen is skipped.
                        if(!isDestroyed()){
                            if(imgUrls.isEmpty()) {
                                // The banner always gets at least one page, even when no image URL
                                // came back.
                                imgUrls.add("");
                            }

                            mImgTop.setPages(new CBViewHolderCreator<LessonPicHolder>() {
                                @Override
                                public LessonPicHolder createHolder() {
                                    return new LessonPicHolder();
                                }
                            },DataMapper.String2LessonPic(imgUrls));
                        }

                    }
                });


            }
        });
    }

    /**
     * Nothing happens until the player is bound; otherwise the click toggles the player by the
     * locally held state.
     */
    private void handlePlay() {
        if(mPlayBinder==null){
            return;
        }
        if(mPlayerState==PLAYER_STATE_PLAYING){
            pauseMusic(true);
        }else {
            LogUtil.w(TAG,"playMusic handlePlay");
            playMusic(true);
        }
    }

    /**
     * Sets PLAYING, updates the icon, optionally tells the binder to play mLessonId, starts the
     * poll and sends PLAY_HOME_MUSIC. An empty URL only shows a toast and leaves the state
     * unchanged.
     */
    private void playMusic(boolean isControlPlayer) {
        if(TextUtils.isEmpty(mAudioUrl)){
            Toast.makeText(this,R.string.failed_to_load_audio,Toast.LENGTH_LONG).show();
        }else {
            mPlayerState=PLAYER_STATE_PLAYING;
            setPlayBtnByState();
            if(isControlPlayer) {
               // The binder is told to play by lesson id; the URL field is only checked for
               // emptiness here.
               mPlayBinder.play(mLessonId,true);
                // The new max is posted to the UI thread, so the poll may skip updates until the
                // max matches the new duration.
                setDuration();
            }
            LogUtil.w(TAG,"playMusic: mHandler.post(mRunnable)");
            mHandler.post(mRunnable);
            // The play change is announced with a global broadcast.
            Intent intent = new Intent("com.caldalix.salesandmarket.PLAY_HOME_MUSIC");
            sendBroadcast(intent);
        }
    }
    private void playMusicFromHistory() {
        if(TextUtils.isEmpty(mAudioUrl)){
            Toast.makeText(this,R.string.failed_to_load_audio,Toast.LENGTH_LONG).show();
        }else {
            mPlayerState=PLAYER_STATE_PLAYING;
            setPlayBtnByState();
            // play and the seek to the saved progress run off the main thread, in that order, so
            // the seek applies to the lesson just started.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    mPlayBinder.play(mLessonId,true);
                    mPlayBinder.seekToPositon(mHasPlayedProgress);
                    // Safe to call from this thread because setDuration posts its view updates
                    // through runOnUiThread.
                    setDuration();
                }
            }).start();
            mHandler.post(mRunnable);
            Intent intent = new Intent("com.caldalix.salesandmarket.PLAY_HOME_MUSIC");
            sendBroadcast(intent);
        }
    }
    private void pauseMusic(boolean isControlPlayer) {
        // The state changes first, so the icon and the broadcast receiver see PAUSED right away.
        mPlayerState=PLAYER_STATE_PAUSED;
        if(isControlPlayer) {
            mPlayBinder.pause();
        }
        mHandler.removeCallbacks(mRunnable);
        setPlayBtnByState();
        // Every pause records the lesson's position and duration, so playback can later resume
        // from history at that point.
        DbUtil.savePlayHistoryByApi(mLessonId,mPlayBinder.getPlayPosition(),mPlayBinder.getDurationLength(),mAudioUrl,mCourseId,mUserId);
        Intent intent = new Intent("com.caldalix.salesandmarket.PAUSE_HOME_MUSIC");
        sendBroadcast(intent);
    }
    /**
     * Moves to the lesson after mLesson in mList without wrapping; it needs at least two lessons
     * and an mLesson that is still in the list.
     */
    private void nextMusic(boolean isControlPlayer) {

        LogUtil.w(TAG,"nextMusic 1");
        if(mLesson==null||mList.size()<2){
            return;
        }
        LogUtil.w(TAG,"nextMusic 2");
        // indexOf matches with equals; if mLesson is no longer in the list, the -1 result stops
        // the method.
        int currentIndex=mList.indexOf(mLesson);
        LogUtil.w(TAG,"currentIndex="+currentIndex);
        if(currentIndex<0||currentIndex>mList.size()-1){
            return;
        }
        LogUtil.w(TAG,"nextMusic 3");
        currentIndex++;
        LogUtil.w(TAG,"currentIndex="+currentIndex);
        LogUtil.w(TAG,"mList.size()="+mList.size());
        // For example, with three lessons and mLesson at index 2, the index becomes 3, which is
        // greater than 2, so the last lesson stays current.
        if(currentIndex>mList.size()-1){
            return;
        }
        LogUtil.w(TAG,"nextMusic 4");
        mLesson=mList.get(currentIndex);
        mLessonId=mLesson.getId();
        mAudioUrl= mLesson.getVideoUrl();
        // Without a bound player, only the current lesson fields and the detail views change.
        if(mPlayBinder!=null) {
            mPlayerState=PLAYER_STATE_PLAYING;
            setPlayBtnByState();
            if(isControlPlayer) {
                mPlayBinder.next(true);
                setDuration();
            }
            mHandler.post(mRunnable);

            Intent intent = new Intent("com.caldalix.salesandmarket.PLAY_HOME_MUSIC");
            sendBroadcast(intent);
        }
        // refreshDetail runs even without a player, so the saved LESSON_ID and the detail pages
        // follow the selection.
        refreshDetail();
    }
    /**
     * The mirror of nextMusic: for example, with mLesson at index 0 the index becomes -1 and
     * nothing changes.
     */
    private void previousMusic(boolean isControlPlayer) {
        if(mLesson==null||mList.size()<2){
            return;
        }
        int currentIndex=mList.indexOf(mLesson);
        if(currentIndex<0||currentIndex>mList.size()-1){
            return;
        }
        currentIndex--;
        if(currentIndex<0){
            return;
        }
        mLesson=mList.get(currentIndex);
        mLessonId=mLesson.getId();
        mAudioUrl= mLesson.getVideoUrl();
        if(mPlayBinder!=null) {
            mPlayerState=PLAYER_STATE_PLAYING;
            setPlayBtnByState();
            if(isControlPlayer) {
                mPlayBinder.previous(true);
                setDuration();
            }
            mHandler.post(mRunnable);
            Intent intent = new Intent("com.caldalix.salesandmarket.PLAY_HOME_MUSIC");
            sendBroadcast(intent);
        }
        refreshDetail();
    }
    /**
     * Sets the seek bar's max and the total time from the binder. It posts to the UI thread
     * because playMusicFromHistory calls it from a worker thread, and it does nothing until the
     * media is prepared.
     */
    private void setDuration(){
        if(mPlayBinder==null){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                    if(mPlayBinder.isMediaPlayerPrepared()) {
                        int duration = mPlayBinder.getDurationLength();

                        LogUtil.w(TAG,"setDuration duration="+duration);
                        mSeekBar.setMax(duration);
                        mTxtTimeTotal.setText(StringUtil.formatDuration(duration));
                    }

            }
        });
    };
    /**
     * Runs on the main thread from the poll, the seek listener and the broadcast receiver.
     */
    private void setCurrentPosition(){
        if(mPlayBinder==null){
            return;
        }
        if(mPlayBinder.isMediaPlayerPrepared()){
            int duration = mPlayBinder.getDurationLength();
            int currentPosition=mPlayBinder.getPlayPosition();
            int max = mSeekBar.getMax();
            // Progress is applied only once the max equals the new duration; for example, a stale
            // max of 120000 against a duration of 90000 skips the update until setDuration catches
            // up.
            if(max==duration) {
                mSeekBar.setProgress(currentPosition);
                mTxtTimePlayed.setText(StringUtil.formatDuration(currentPosition));

            }
        }
    };


    /**
     * Posts a comment on the current lesson, with the user id read fresh from preferences and the
     * current mParentId, so 0 gives a top-level comment and a reply id gives a reply.
     */
    private void makeComment(String content, boolean isAnonymous, final EditText editText){
        mTDialogLoading.show();
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(LessonAudioPlayerActivity.this);
        int userId = preferences.getInt("user_id",0);
        // Anonymity is sent as "1" or "0".
        ApiUtil.makeComment(""+userId,content,isAnonymous?"1":"0",""+mLessonId,"2",""+mParentId,new OnGsonObjListener() {
            @Override
            public void onGson(final BaseResult result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTDialogLoading.dismiss();
                        Toast.makeText(LessonAudioPlayerActivity.this,result.msg,Toast.LENGTH_SHORT).show();
                        // Only success clears the text and closes the dialog; on failure the text
                        // stays, so the user can retry.
                        if(result.result==ResponseResult.SUCCESS){
                            editText.setText("");
                            mTDialogComment.dismiss();
                        }
                    }
                });
            }
        });

    }

    /**
     * Sends a question to the course lecturer at mAskPrice and then either just reports the result
     * or hands off to payment.
     */
    private void askQuestion(final String content, boolean isAnonymous, final EditText editText){
        mTDialogLoading.show();
        SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(LessonAudioPlayerActivity.this);
        int userId = preferences.getInt("user_id",0);
        ApiUtil.askQuestion(content, "1", "" + userId, "" + mCourseId, "" + mLecturerId, isAnonymous?"1":"0", "" + mAskPrice, new OnGsonObjListener() {
            @Override
            public void onGson(final BaseResult result) {
                // Only AskResult responses are handled; any other result type is ignored here.
                if(result instanceof AskResult){
                    final AskResult askResult = (AskResult) result;
                    LessonAudioPlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTDialogLoading.dismiss();
                            if(askResult.result == ResponseResult.SUCCESS){
                                // A payLogId of "0" ends with the server message; any other value
                                // opens PayActivity with the price, the lecturer and the parsed
                                // pay log id.
                                if("0".equals(askResult.data.payLogId)){
                                    Toast.makeText(LessonAudioPlayerActivity.this,result.msg,Toast.LENGTH_SHORT).show();
                                }else {
                                    Intent intent = new Intent(LessonAudioPlayerActivity.this,PayActivity.class);
                                    intent.putExtra("entry",PayActivity.ENTRY_ASK_5);
                                    intent.putExtra("amount",mAskPrice);
                                    int payLogId = 0;
                                    try {
                                        // A payLogId that is not a number leaves payLogId at 0,
                                        // and PayActivity still opens.
                                        payLogId = Integer.parseInt(askResult.data.payLogId);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    intent.putExtra("pay_log_id",payLogId);
                                    intent.putExtra("teacher_id",mLecturerId);
                                    startActivity(intent);
                                }
                            }else {
                                Toast.makeText(LessonAudioPlayerActivity.this,result.msg,Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }

            }
        });
    }

    //切换课时后保存当前课时,发广播刷新详情(评论、提问)相关页面,并重新加载顶部图片
    private void refreshDetail(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt("LESSON_ID", mLessonId);

        // commit writes synchronously, so LESSON_ID is already stored when receivers of the
        // broadcast below read preferences.
        edit.commit();
         Intent intent = new Intent("com.caldalix.salesandmarket.PLAYING_COURSE_SWITCHED");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        getTopImg(mLessonId);

    }
    /**
     * Only records whether storage permission is already granted; the request itself is made
     * elsewhere.
     */
    private void checkDownloadPermission(){
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED){
            mHasDownloadPermission=true;
        }else{
            mHasDownloadPermission=false;
        }

    }
    //根据切换的课程的type重设置Sv的显示与不显示
    private void resolveDisplaySurfaceView() {
        // The lesson is found by id rather than by reference, so the check still works after mList
        // has been reloaded.
        Lesson currentLesson = null;
        for(Lesson lesson:mList){
            if(lesson.getId()==mLessonId){
                currentLesson=lesson;
                break;
            }
        }
        // Only a lesson whose type is VIDEO shows the surface and sends player output to it; any
        // other lesson, or no match, hides the surface and detaches the display.
        if(currentLesson!=null&&currentLesson.getCourseType()==CourseType.VIDEO){
            mSvVideo.setVisibility(View.VISIBLE);
            if(mSurfaceHolder!=null){
                  mPlayBinder.getPlayer().setDisplay(mSurfaceHolder);
            }

        }else {
            mSvVideo.setVisibility(View.INVISIBLE);
            mPlayBinder.getPlayer().setDisplay(null);
        }
    }

}
