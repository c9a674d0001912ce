package com.caldalix.salesandmarket.streaming.media;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.caldalix.salesandmarket.streaming.receiver.NELivePlayerObserver;
import com.netease.neliveplayer.sdk.NELivePlayer;

import java.io.IOException;

/**
 * Surface that plays one source through an NELivePlayer. setVideoPath opens the player at once, so
 * sound plays before (or without) a surface, and the picture goes to the surface once it exists.
 * start() before the player is prepared is remembered and carried out when it is; start() after
 * the player was released or failed opens it again, which retries a live stream that was not up
 * yet. Every release is reported through NELivePlayerObserver.
 */
public class NEVideoView extends SurfaceView {
    private static final String TAG = "NEVideoView";

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    private NELivePlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    private NEMediaController mMediaController;
    private View mBufferingIndicator;
    private String mVideoPath;
    /**
     * "livestream", "videoondemand" or "localaudio"; only "livestream" changes how playback is
     * stopped and restored.
     */
    private String mMediaType = "videoondemand";
    private int mBufferStrategy;
    private boolean mHardwareDecoder;
    private boolean mEnableBackgroundPlay;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private boolean mStoppedByCall;
    private boolean mStoppedByBackground;

    public NEVideoView(Context context) {
        super(context);
        init();
    }

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NEVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(mSurfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Passed to the player when it is opened, so it must be set before setVideoPath.
     */
    public void setBufferStrategy(int bufferStrategy) {
        mBufferStrategy = bufferStrategy;
    }

    /**
     * Passed to the player when it is opened, so it must be set before setVideoPath.
     */
    public void setHardwareDecoder(boolean hardwareDecoder) {
        mHardwareDecoder = hardwareDecoder;
    }

    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    /**
     * True keeps playing (sound only) when the screen goes off or the app goes to the background;
     * false makes stopPlayWithBackground stop playback until restorePlayWithForeground.
     */
    public void setEnableBackgroundPlay(boolean enableBackgroundPlay) {
        mEnableBackgroundPlay = enableBackgroundPlay;
    }

    /**
     * Shown while the player is preparing, hidden once it is prepared or has failed.
     */
    public void setBufferingIndicator(View bufferingIndicator) {
        mBufferingIndicator = bufferingIndicator;
        showBuffering(mCurrentState == STATE_PREPARING);
    }

    public void setMediaController(NEMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
        mStoppedByCall = false;
        mStoppedByBackground = false;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void start() {
        mStoppedByCall = false;
        mStoppedByBackground = false;
        resumePlayback();
    }

    public void pause() {
        mStoppedByCall = false;
        mStoppedByBackground = false;
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
        updateController();
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * Releases the player for good; the view plays nothing until setVideoPath is called again.
     */
    public void destroy() {
        release(true);
        mVideoPath = null;
        mStoppedByCall = false;
        mStoppedByBackground = false;
        if (mMediaController != null) {
            mMediaController.hide();
        }
        getHolder().removeCallback(mSurfaceCallback);
    }

    /**
     * For an incoming call: stops what is playing or about to play, to be taken up again by
     * restorePlayWithCall.
     */
    public void stopPlayWithCall() {
        if (mStoppedByBackground || suspendPlayback()) {
            mStoppedByCall = true;
        }
    }

    public void restorePlayWithCall() {
        if (mStoppedByCall) {
            mStoppedByCall = false;
            if (!mStoppedByBackground) {
                resumePlayback();
            }
        }
    }

    /**
     * For screen off or the app going to the background. Does nothing while background play is
     * enabled.
     */
    public void stopPlayWithBackground() {
        if (!mEnableBackgroundPlay && (mStoppedByCall || suspendPlayback())) {
            mStoppedByBackground = true;
        }
    }

    public void restorePlayWithForeground() {
        if (mStoppedByBackground) {
            mStoppedByBackground = false;
            if (!mStoppedByCall) {
                resumePlayback();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isLiveStream() {
        return "livestream".equals(mMediaType);
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING;
    }

    private void openVideo() {
        release(false);
        if (mVideoPath == null || mVideoPath.isEmpty()) {
            return;
        }
        NELivePlayer player = NELivePlayer.create();
        try {
            player.setBufferStrategy(mBufferStrategy);
            player.setHardwareDecoder(mHardwareDecoder);
            player.setOnPreparedListener(mPreparedListener);
            player.setDataSource(mVideoPath);
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "cannot open " + mVideoPath + ": " + e.getMessage());
            player.release();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            showBuffering(false);
            return;
        }
        mMediaPlayer = player;
        if (mSurfaceHolder != null) {
            player.setDisplay(mSurfaceHolder);
        }
        player.prepareAsync();
        mCurrentState = STATE_PREPARING;
        showBuffering(true);
        updateController();
    }

    private void resumePlayback() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            mTargetState = STATE_PLAYING;
        } else {
            mTargetState = STATE_PLAYING;
            if (mMediaPlayer == null) {
                openVideo();
            }
        }
        updateController();
    }

    /**
     * Stops what is playing or about to play and returns true, or returns false when nothing was.
     * A live stream is released, so it is joined again at its live point later; other media are
     * paused in place.
     */
    private boolean suspendPlayback() {
        if (mTargetState != STATE_PLAYING) {
            return false;
        }
        if (isLiveStream()) {
            release(false);
        } else if (isInPlaybackState()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
        updateController();
        return true;
    }

    private void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
            showBuffering(false);
            NELivePlayerObserver.getInstance().notifyPlayerReleased();
        }
    }

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void updateController() {
        if (mMediaController != null) {
            mMediaController.setEnabled(isInPlaybackState());
            mMediaController.updatePausePlay();
        }
    }

    private final NELivePlayer.OnPreparedListener mPreparedListener = new NELivePlayer.OnPreparedListener() {
        @Override
        public void onPrepared(NELivePlayer player) {
            if (player != mMediaPlayer) {
                return;
            }
            mCurrentState = STATE_PREPARED;
            showBuffering(false);
            if (mTargetState == STATE_PLAYING) {
                resumePlayback();
                if (mMediaController != null) {
                    mMediaController.show();
                }
            } else {
                updateController();
            }
        }
    };

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(null);
            }
            if (mMediaController != null) {
                mMediaController.hide();
            }
        }
    };
}
