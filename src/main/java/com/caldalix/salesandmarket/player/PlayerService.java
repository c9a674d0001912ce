/*
 * Runs a bound background audio player for a course's lessons, keeping one MediaPlayer, the
 * current lesson index and a media notification in step. Activities drive it through PlayBinder,
 * and notification buttons send broadcasts to a receiver registered in onCreate; lesson changes
 * from either path go through initMediaPlayer, which requests audio focus, prefers a downloaded
 * file over the remote URL and prepares asynchronously. When preparation ends, playback starts
 * only if mPlayerState is PLAYING, so callers set that state before loading a track. Notification
 * updates are routed through mHandler: showNotification records the wanted state, a GLIDE message
 * loads the cover image, and the recorded state is then posted to build notification id 1. Lesson
 * steps wrap around the course list and are announced with a NEXT broadcast carrying the new
 * index.
 */
package com.caldalix.salesandmarket.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.util.ImageUtil;
import com.caldalix.salesandmarket.util.LogUtil;
import com.caldalix.salesandmarket.util.download.DownloadUtil;

import java.io.File;

public class PlayerService extends Service {

    private static final String TAG = "PlayerService";

    /**
     * These codes serve both as Handler message what values and as the playerState argument of
     * showNotification; START_FOREGROUND ends in startForeground with a notification drawn in the
     * playing style.
     */
    public static final int START_FOREGROUND = 0;//进入前台;
    public static final int PLAYER_STATE_PLAYING = 1;//播放状态中
    public static final int PLAYER_STATE_PAUSED= 2;//暂停状态
    public static final int GLIDE= 3;//加载封面图

    /**
     * Null means no track is loaded; it is cleared on player errors and on failed setup, and
     * compared with incoming URLs to decide between resuming and reloading.
     */
    private String musicUrl;//音频地址
    /**
     * Together with the following fields, kept so stop() can reload the same track and the
     * notification can show the title and artist.
     */
    private int mCourseId;
    private int mLessonId;
    private String mTitle;
    private String mArtist;
    /**
     * Filled by the Glide callback in the GLIDE case and reused by every later notification until
     * replaced.
     */
    private Bitmap mBitmap;
    private MediaPlayer mediaPlayer;
    /**
     * The wanted state rather than what the MediaPlayer is doing; onPrepared and audio focus
     * regain read it to decide whether to start playback.
     */
    private int mPlayerState = PLAYER_STATE_PAUSED;
    private RemoteViews mRemoteViews;
    /**
     * Set from the is_screen_lock extra of LOCK_SCREEN_ACTION; while true, a screen-off command
     * does not open LockAudioActivity.
     */
    private boolean mIsLocked = false;//判断锁屏动作
    private BroadcastReceiver mReceiver;


    private PlayerCourse mPlayerCourse;//进入播放器的课程
    /**
     * May step outside the lesson list after ++ or --; handleIndex wraps it back before it is
     * used.
     */
    private int mCurrentLessonIndex;

    //判断mediaplayer 是否准备好
    private boolean mIsMediaPlayerPrepared;
    private PlayBinder mBinder = new PlayBinder();
    /**
     * Registered in initAudioBroadcastReceiver and unregistered in onDestroy.
     */
    private final AudioBroadcastReceiver mAudioReceiver = new AudioBroadcastReceiver();


    /**
     * The player exists from construction, so onCreate can attach listeners to it straight away.
     */
    public PlayerService() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Transient and permanent focus losses pause without touching mPlayerState, so a later
     * AUDIOFOCUS_GAIN resumes only if the user had asked to play.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:// 低音量
                    // Ducking drops both channels to 20% volume; the GAIN case restores full
                    // volume.
                    mediaPlayer.setVolume(0.2f, 0.2f);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN://恢复播放
                    mediaPlayer.setVolume(1f, 1f);
                    if (mPlayerState == PLAYER_STATE_PLAYING){
                        mediaPlayer.start();
                        showNotification(PlayerService.PLAYER_STATE_PLAYING);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS://长时间丢失焦点,当其他应用申请的焦点为AUDIOFOCUS_GAIN时，
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://暂时失去焦点 电话

                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        showNotification(PlayerService.PLAYER_STATE_PAUSED);
                    }

                    break;
            }
        }
    };



    /**
     * Bound to the looper of the thread that creates the service; every notification post and the
     * Glide request run through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_FOREGROUND://启动前台服务;
                    // Id 1 is shared by every notify call, so each update replaces the same
                    // notification.
                    startForeground(1, getNotification(PLAYER_STATE_PLAYING));
                    break;
                case PLAYER_STATE_PLAYING://相当于更新信息
                    getNotificationManager().notify(1, getNotification(PLAYER_STATE_PLAYING));
                    break;
                case PLAYER_STATE_PAUSED://暂停状态;
                    getNotificationManager().notify(1, getNotification(PLAYER_STATE_PAUSED));
                    break;
                case GLIDE://加载封面图后再更新通知;
                    // Loads the course cover, or the app logo when no course is set, then posts
                    // mMessageWhat. It is read when the image arrives, so if showNotification is
                    // called twice before loading ends, the later state wins.
                    Glide.with(PlayerService.this).load(mPlayerCourse == null? R.mipmap.app_logo:mPlayerCourse.courseImgUrl).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mBitmap = ImageUtil.drawableToBitmap(resource);
                            Message message = new Message();
                            message.what = mMessageWhat;
                            mHandler.sendMessage(message);
                        }
                    });
                    break;
            }
        }
    };
    /**
     * The last state asked for by showNotification, posted after the cover image loads.
     */
    private int mMessageWhat;

    @Override
    public void onCreate() {
        super.onCreate();
        // Handles the actions sent by the notification buttons built in getRemoteViews.
        mReceiver = new BroadcastReceiver() {
            @SuppressLint("SwitchIntDef")
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.caldalix.salesandmarket.PAUSE_MUSIC":
                        // The state is set even when nothing is playing, so a preparation still in
                        // progress will not start playback in onPrepared.
                        mPlayerState = PlayerService.PLAYER_STATE_PAUSED;
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            showNotification(PlayerService.PLAYER_STATE_PAUSED);
                        }

                        break;
                    case "com.caldalix.salesandmarket.STOP_MUSIC":
                        mPlayerState = PlayerService.PLAYER_STATE_PAUSED;
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }
                        // Passing true also removes the notification.
                        stopForeground(true);
                        break;
                    case "com.caldalix.salesandmarket.PLAY_MUSIC":
                        // Resumes only when a track URL is loaded; after an error or failed setup
                        // musicUrl is null and the button does nothing.
                        if (!mediaPlayer.isPlaying()
                                && !TextUtils.isEmpty(musicUrl)) {
                            mPlayerState = PlayerService.PLAYER_STATE_PLAYING;
                            mediaPlayer.start();
                            showNotification(PlayerService.PLAYER_STATE_PLAYING);
                        }
                        break;
                    case "com.caldalix.salesandmarket.NEXT_MUSIC":
                        mPlayerState = PlayerService.PLAYER_STATE_PLAYING;
                        // Steps forward, then handleIndex wraps the index; with 3 lessons, index 2
                        // becomes 3 and wraps to 0.
                        mCurrentLessonIndex++;
                        handleIndex();
                        // With no course or lessons handleIndex forces the index to 0, and this
                        // check then skips the reload.
                        if (mPlayerCourse != null && mPlayerCourse.lessons!= null && !mPlayerCourse.lessons.isEmpty() && mCurrentLessonIndex >= 0 && mCurrentLessonIndex < mPlayerCourse.lessons.size()) {
                            PlayerLesson lesson = mPlayerCourse.lessons.get(mCurrentLessonIndex);
                            if (lesson != null){
                                // Resetting first returns the player to the idle state that
                                // setDataSource requires; initMediaPlayer resets on its own only
                                // when playing or when the URL changes.
                                mediaPlayer.reset();
                                initMediaPlayer(lesson.audioUrl, mPlayerCourse.courseId, lesson.lessonId, lesson.lessonName, mPlayerCourse.teacherName);
						        showNotification(PlayerService.START_FOREGROUND);
                                // Listeners get the new index so their lesson list can follow the
                                // service.
                                Intent intent1 = new Intent("com.caldalix.salesandmarket.NEXT");
                                intent1.putExtra("currentIndex", mCurrentLessonIndex);
                                sendBroadcast(intent1);
                            }
                        }
                        break;
                    case "com.caldalix.salesandmarket.PREV_MUSIC":
                        mPlayerState = PlayerService.PLAYER_STATE_PLAYING;
                        mCurrentLessonIndex--;
                        handleIndex();
                        if (mPlayerCourse != null && mPlayerCourse.lessons!= null && !mPlayerCourse.lessons.isEmpty() && mCurrentLessonIndex >= 0 && mCurrentLessonIndex < mPlayerCourse.lessons.size()) {
                            PlayerLesson lesson = mPlayerCourse.lessons.get(mCurrentLessonIndex);
                            if (lesson != null){
                                mediaPlayer.reset();
                                initMediaPlayer(lesson.audioUrl, mPlayerCourse.courseId, lesson.lessonId, lesson.lessonName, mPlayerCourse.teacherName);
								showNotification(PlayerService.START_FOREGROUND);
								// A backward step is announced with the same NEXT action; the
								// currentIndex extra tells receivers which lesson is now loaded.
								Intent intent1 = new Intent("com.caldalix.salesandmarket.NEXT");
                                intent1.putExtra("currentIndex", mCurrentLessonIndex);
                                sendBroadcast(intent1);
                            }

                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldalix.salesandmarket.PAUSE_MUSIC");
        intentFilter.addAction("com.caldalix.salesandmarket.STOP_MUSIC");
        intentFilter.addAction("com.caldalix.salesandmarket.PLAY_MUSIC");
        intentFilter.addAction("com.caldalix.salesandmarket.NEXT_MUSIC");
        intentFilter.addAction("com.caldalix.salesandmarket.PREV_MUSIC");
        // The same actions are used by the PendingIntents in getBroadcastPendingIntent, which is
        // how notification buttons reach this receiver.
        registerReceiver(mReceiver, intentFilter);


        //初始化 拔出耳机，锁屏的广播接收器
        initAudioBroadcastReceiver();

        // Preparation ends in playback while mPlayerState is PLAYING. A successful initMediaPlayer
        // from a play request therefore starts the track, and the MUSIC_PREPARED broadcast goes out after.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Read by callers through PlayBinder.isMediaPlayerPrepared; initMediaPlayer and
                // onError set it back to false.
                mIsMediaPlayerPrepared = true;
                if (mPlayerState == PLAYER_STATE_PLAYING) {
                    play();
                }
                sendBroadcast(new Intent("com.caldalix.salesandmarket.MUSIC_PREPARED"));
            }
        });
        // Advances automatically to the next lesson. Because of wrapping, the course loops: with 4
        // lessons, finishing index 3 loads index 0, and with a single lesson the same lesson
        // replays. mPlayerState is left as it is, so onPrepared starts the new track when it is
        // PLAYING.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mCurrentLessonIndex++;
                handleIndex();
                if (mPlayerCourse != null && mPlayerCourse.lessons!= null && !mPlayerCourse.lessons.isEmpty() && mCurrentLessonIndex >= 0 && mCurrentLessonIndex < mPlayerCourse.lessons.size()) {
                    PlayerLesson lesson = mPlayerCourse.lessons.get(mCurrentLessonIndex);
                    if (lesson != null){
                        mediaPlayer.reset();
                        initMediaPlayer(lesson.audioUrl, mPlayerCourse.courseId, lesson.lessonId, lesson.lessonName, mPlayerCourse.teacherName);
                        showNotification(PlayerService.START_FOREGROUND);
                        Intent intent = new Intent("com.caldalix.salesandmarket.NEXT");
                        intent.putExtra("currentIndex", mCurrentLessonIndex);
                        sendBroadcast(intent);
                    }
                }
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Clearing musicUrl makes the next play request reload the track instead of
                // calling start on a reset player.
                mp.reset();
                mIsMediaPlayerPrepared = false;
                musicUrl = null;
                mPlayerState = PLAYER_STATE_PAUSED;
                showNotification(PLAYER_STATE_PAUSED);
                // Returning true marks the error as handled, so the MediaPlayer does not also call
                // the completion listener.
                return true;
            }
        });
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions arrive here through startCommand as well as from the system screen events.
        if (intent != null){
            if (intent.getAction()!= null){
                switch (intent.getAction()) {
                    case "com.caldalix.salesandmarket.LOCK_SCREEN_ACTION":
                        mIsLocked = intent.getBooleanExtra("is_screen_lock", false);
                        LogUtil.w("PlayService", "---LOCK_SCREEN " + mIsLocked);
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        LogUtil.w(AudioBroadcastReceiver.class.getSimpleName(), "---" + "当屏幕灭了");
                        // Opens the lock-screen player unless mIsLocked is true.
                        startLockAudioActivity();
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        LogUtil.w(AudioBroadcastReceiver.class.getSimpleName(), "---" + "当屏幕亮了");

                        break;
                }
            }
        }
        // The system will not recreate the service after killing it; a new start or bind is
        // needed.
        return START_NOT_STICKY;
    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Stops and releases the player before the notification and receivers go; the player
            // cannot be used after release.
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        getNotificationManager().cancel(1);
        stopForeground(true);
        // Both receivers were registered in onCreate, so each is unregistered once here.
        unregisterReceiver(mReceiver);
        unregisterReceiver(mAudioReceiver);
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
    }

    /**
     * Returns without changing anything if audio focus is denied. A null or empty URL loads
     * nothing, though a playing player is still reset. On success it stores the track details,
     * picks the downloaded file when DownloadUtil's path exists, else streams the URL, and calls
     * prepareAsync, so onPrepared finishes the job. A setup exception clears musicUrl but leaves
     * the other details as set.
     */
    private void initMediaPlayer( String url, int courseId, int lessonId, String title, String artist) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // STREAM_MUSIC with AUDIOFOCUS_GAIN asks for long-term focus; focusChangeListener then
        // receives every later change.
        int result = am.requestAudioFocus(focusChangeListener,//监听音频焦点
                AudioManager.STREAM_MUSIC,//同一个音频流才会发生竞争
                AudioManager.AUDIOFOCUS_GAIN);//永久需要焦点
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }

        if (mediaPlayer.isPlaying() || (url!= null && !url.equals(musicUrl))) {
            mediaPlayer.reset();
        }
        if (url!= null && !TextUtils.isEmpty(url)) {
            musicUrl = url;
            mCourseId = courseId;
            mLessonId = lessonId;
            mTitle = title;
            mArtist = artist;
            try {
                String filePath = DownloadUtil.getLessonFilePath(url, courseId, lessonId);
                File file = new File(filePath);
                if (file.exists()){
                    // 设置路径
                    mediaPlayer.setDataSource(filePath);
                }else {
                    // 设置路径
                    mediaPlayer.setDataSource(this, Uri.parse(musicUrl));
                }
                // Cleared before prepareAsync so isMediaPlayerPrepared reports false until
                // onPrepared runs for the new source.
                mIsMediaPlayerPrepared = false;
                mediaPlayer.prepareAsync();// 准备播放
            } catch (Exception e) {
                musicUrl = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds an explicit service intent carrying the action and the is_screen_lock extra that
     * onStartCommand reads.
     */
    public static void startCommand(Context context, String type, boolean isLocked) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(type);
        intent.putExtra("is_screen_lock", isLocked);
        context.startService(intent);
    }

    /**
     * The interface handed to bound clients; its methods change the enclosing service's fields
     * directly.
     */
    public class PlayBinder extends Binder {

        public boolean isMediaPlayerPrepared() {
            return mIsMediaPlayerPrepared;
        }

        public void previous(boolean showNotification) {
            mPlayerState = PLAYER_STATE_PLAYING;
            mCurrentLessonIndex--;
            handleNextOrPrev(showNotification);
        }

        /**
         * The same URL resumes the loaded track, and any other URL loads it fresh. Because
         * mPlayerState is set to PLAYING first, a fresh load starts itself once prepared. The
         * notification request is made whether or not loading succeeded.
         */
        public void play(String audioUrl, int courseId, int lessonId, String title, String artist, boolean showNotification) {
            mPlayerState = PLAYER_STATE_PLAYING;
            LogUtil.w(TAG, "musicUrl=" + musicUrl);
            if (musicUrl!= null && musicUrl.equals(audioUrl)) {
                LogUtil.w(TAG, "PlayerService.this.play()");
                PlayerService.this.play();
            } else {
                LogUtil.w(TAG, "PlayerService.this.initMediaPlayer");
                initMediaPlayer(audioUrl, courseId, lessonId, title, artist);
            }
            if (showNotification)
            	PlayerService.this.showNotification(START_FOREGROUND);
        }

        /**
         * Finds the lesson by a linear search on lessonId and records its index; an id not in the
         * course, or no course, leaves everything unchanged.
         */
        public void play(int lessonId, boolean isShowNotification) {
            if (mPlayerCourse != null && mPlayerCourse.lessons!= null) {
                PlayerLesson currentLesson = null;
                for (int i = 0; i < mPlayerCourse.lessons.size(); i++) {
                    PlayerLesson lesson = mPlayerCourse.lessons.get(i);
                    if (lesson.lessonId == lessonId) {
                        mCurrentLessonIndex = i;
                        currentLesson = lesson;
                        break;
                    }
                }
                if (currentLesson!= null) {
                    LogUtil.w(TAG, "play: currentLesson.audioUrl=" +currentLesson.audioUrl);
                    play(currentLesson.audioUrl, mPlayerCourse.courseId, currentLesson.lessonId, currentLesson.lessonName, mPlayerCourse.teacherName, isShowNotification);
                }
            }
            return;
        }


        /**
         * Same as previous but one step forward; neither sends the NEXT broadcast that the
         * receiver and completion paths send.
         */
        public void next(boolean showNotification) {
            mPlayerState = PLAYER_STATE_PLAYING;
            mCurrentLessonIndex++;
            handleNextOrPrev(showNotification);
        }


        /**
         * The state changes even when not playing, so a pending preparation will not start
         * playback.
         */
        public void pause() {
            mPlayerState = PLAYER_STATE_PAUSED;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                showNotification(PlayerService.PLAYER_STATE_PAUSED);
            }
        }

        /**
         * Reloads the current track, so the player ends up prepared at the start; with
         * mPlayerState PAUSED, onPrepared does not start it. When nothing is playing, only the
         * state changes.
         */
        public void stop() {
            mPlayerState = PLAYER_STATE_PAUSED;
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
                initMediaPlayer(musicUrl, mCourseId, mLessonId, mTitle, mArtist);
            }
        }

        public boolean isPlaying() {
            return mediaPlayer.isPlaying();
        }

        /**
         * Durations under one second are reported as 999, so callers never get zero or a negative
         * value; an unknown duration of -1 becomes 999.
         */
        public int getDurationLength() {
            int duration = mediaPlayer.getDuration();
            if (duration< 1000) {
                return 999;

            }
            return duration;
        }

        public int getPlayPosition() {

            return mediaPlayer.getCurrentPosition();
        }

        public void seekToPositon(int position) {
            mediaPlayer.seekTo(position);
        }

        public String getMusicUrl() {
            return musicUrl;
        }

        /**
         * The course is replaced only when its courseId differs, so passing a new object for the
         * same course keeps the old one and its lessons.
         */
        public void setPlayerCourse(PlayerCourse playerCourse) {
            if (mPlayerCourse == null) {
                mPlayerCourse = playerCourse;
            } else if (mPlayerCourse.courseId != playerCourse.courseId) {
                mPlayerCourse = playerCourse;
            }
        }

        public MediaPlayer getPlayer() {
            return mediaPlayer;
        }

        /**
         * Wraps the index, then reloads and shows the notification only when the index points into
         * a non-empty lesson list.
         */
        private void handleNextOrPrev(boolean showNotification){
            handleIndex();
            if (mPlayerCourse != null && mPlayerCourse.lessons!= null && !mPlayerCourse.lessons.isEmpty() && mCurrentLessonIndex >= 0 && mCurrentLessonIndex < mPlayerCourse.lessons.size()) {
                PlayerLesson lesson = mPlayerCourse.lessons.get(mCurrentLessonIndex);
                if (lesson != null){
                    mediaPlayer.reset();
                    initMediaPlayer(lesson.audioUrl, mPlayerCourse.courseId, lesson.lessonId, lesson.lessonName, mPlayerCourse.teacherName);
                    PlayerService.this.showNotification(START_FOREGROUND);
                }

            }
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Every call builds a new notification; the content view carries the buttons and text.
     */
    private Notification getNotification(int type) {
        return new NotificationCompat.Builder(this, "PLAY_CHANNEL_ID")
                .setSmallIcon(R.mipmap.app_logo)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContent(getRemoteViews(type))
                .build();
    }


    /**
     * Builds fresh views on each call. The start button follows the state: for PLAYING it shows a
     * pause icon wired to PAUSE_MUSIC, otherwise a play icon wired to PLAY_MUSIC, so a tap always
     * sends the opposite action.
     */
    private RemoteViews getRemoteViews(int playerState) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_mobile_play);
        mRemoteViews = remoteViews;
        remoteViews.setOnClickPendingIntent(R.id.btn_pre, getBroadcastPendingIntent("com.caldalix.salesandmarket.PREV_MUSIC"));
        remoteViews.setOnClickPendingIntent(R.id.btn_next, getBroadcastPendingIntent("com.caldalix.salesandmarket.NEXT_MUSIC"));
        Intent intent = new Intent(this, LessonAudioPlayerActivity.class);
        // Tapping anywhere on the notification opens LessonAudioPlayerActivity.
        PendingIntent pi = PendingIntent.getActivity(this,0,intent,0);
        remoteViews.setOnClickPendingIntent(R.id.ll_root, pi);
        remoteViews.setTextViewText(R.id.tv_title, mTitle);
        remoteViews.setTextViewText(R.id.tv_artist, mArtist);
        if (playerState == PlayerService.PLAYER_STATE_PLAYING) {
            remoteViews.setImageViewResource(R.id.btn_start, R.drawable.ic_pause_black_36dp);
            remoteViews.setOnClickPendingIntent(R.id.btn_start, getBroadcastPendingIntent("com.caldalix.salesandmarket.PAUSE_MUSIC"));
        } else {
            remoteViews.setImageViewResource(R.id.btn_start, R.drawable.ic_play_arrow_black_36dp);
            remoteViews.setOnClickPendingIntent(R.id.btn_start, getBroadcastPendingIntent("com.caldalix.salesandmarket.PLAY_MUSIC"));
        }
        remoteViews.setOnClickPendingIntent(R.id.btn_close, getBroadcastPendingIntent("com.caldalix.salesandmarket.STOP_MUSIC"));
        // Without a loaded cover the layout keeps its default image.
        if (mBitmap!= null)
            remoteViews.setImageViewBitmap(R.id.img_logo, mBitmap);

        return remoteViews;
    }

    /**
     * Each button uses a different action, so the PendingIntents stay distinct even though all
     * share request code 0.
     */
    private PendingIntent getBroadcastPendingIntent(String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }


    /**
     * Listens for headphone unplugging, the app's lock-screen action and screen on and off events.
     */
    private void initAudioBroadcastReceiver() {
        // 注册耳机锁屏广播接收器
        IntentFilter filter = new IntentFilter();

        //当从外部操作播放时，耳机拔出广播
        filter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("com.caldalix.salesandmarket.LOCK_SCREEN_ACTION");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mAudioReceiver, filter);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service context.
     */
    private void startLockAudioActivity() {
        if (!mIsLocked) {
            Intent lockScreen = new Intent(this, LockAudioActivity.class);
            lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(lockScreen);
        }
    }

    private void handleIndex() {
        if (mPlayerCourse != null && mPlayerCourse.lessons!= null && !mPlayerCourse.lessons.isEmpty()) {
            // Wraps the index into the lesson list, so stepping past the last lesson returns to
            // the first and stepping back from the first goes to the last. For example, with 5
            // lessons, index 5 becomes 0 and index -1 becomes 4. With no course or no lessons, the
            // index is forced to 0.
            mCurrentLessonIndex = Math.floorMod(mCurrentLessonIndex, mPlayerCourse.lessons.size());
        }else {
            mCurrentLessonIndex = 0;
        }
    }

    /**
     * Does not build the notification itself: it records the state and posts GLIDE, so the cover
     * is loaded first and the handler then posts the recorded state.
     */
    private void showNotification(int playerState) {
        mMessageWhat = playerState;
        Message message = new Message();
        message.what = GLIDE;
        mHandler.sendMessage(message);
    }

    /**
     * The isPlaying check keeps start from being called on a player that is already running.
     */
    private void play() {
        if (mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.start(); // 开始播放
    }

    private void pause() {
        mediaPlayer.pause(); // 暂停播放
    }
}
