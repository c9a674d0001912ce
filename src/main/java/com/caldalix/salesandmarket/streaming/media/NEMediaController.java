/*
 * Shows one play/pause button on a translucent strip and drives the NEVideoView bound to it.
 * NEVideoView hands itself in through setMediaPlayer and setAnchorView, then calls updatePausePlay
 * and setEnabled whenever its state changes. show and hide switch visibility, report each real
 * change to the optional listeners, and share one delayed runnable that hides the strip. A tap on
 * the button flips playback and restarts the hide timer.
 */
package com.caldalix.salesandmarket.streaming.media;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * Play/pause bar over the bottom of an NEVideoView. NEVideoView.setMediaController adds it to the
 * video view's parent; it starts hidden, is toggled by touching the video and hides itself after
 * a few seconds.
 */
public class NEMediaController extends FrameLayout {
    /**
     * Milliseconds the bar stays up after show() or a button tap before mFadeOut hides it.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    private NEVideoView mPlayer;
    private final ImageButton mPauseButton;
    /**
     * Tracks whether the bar is up, so show and hide change visibility and call the listeners only
     * on a real transition: two show() calls in a row give one onShown.
     */
    private boolean mShowing;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    /**
     * One shared instance, so removeCallbacks(mFadeOut) can cancel a timer posted by any earlier
     * show().
     */
    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public NEMediaController(Context context) {
        super(context);
        // ARGB value with alpha 0x80 over black, which gives a half see-through strip.
        setBackgroundColor(0x80000000);
        // Converts 8 dp to pixels for the side padding; at density 2.0 this is 16 px.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);

        mPauseButton = new ImageButton(context);
        mPauseButton.setBackgroundColor(Color.TRANSPARENT);
        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                // Restarts the hide timer, so the bar stays up while the user keeps tapping.
                show(DEFAULT_TIMEOUT);
            }
        });
        addView(mPauseButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));
        // No player is bound yet, so this sets the play icon.
        updatePausePlay();
        // Starts out GONE and takes no space until show() is called.
        setVisibility(View.GONE);
    }

    /**
     * NEVideoView binds itself here, and the icon is refreshed at once to match the player's
     * current state.
     */
    void setMediaPlayer(NEVideoView player) {
        mPlayer = player;
        updatePausePlay();
    }

    /**
     * Moves this bar into the anchor's parent, along the anchor's bottom edge. FrameLayout,
     * RelativeLayout and ConstraintLayout parents are placed exactly; any other parent just gets
     * the bar after the anchor.
     */
    void setAnchorView(View anchor) {
        // A view can have only one parent, and addView throws if it already has one, so the bar
        // leaves any earlier parent before it is placed again; with a null anchor it is only
        // detached.
        ViewParent oldParent = getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(this);
        }
        if (anchor == null || !(anchor.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) anchor.getParent();
        // RelativeLayout rules and ConstraintLayout constraints name the anchor by id, so an
        // anchor without one gets a generated id first.
        if (anchor.getId() == View.NO_ID
                && (parent instanceof RelativeLayout || parent instanceof ConstraintLayout)) {
            anchor.setId(View.generateViewId());
        }

        ViewGroup.LayoutParams params;
        if (parent instanceof FrameLayout) {
            // Full width of the frame at its bottom edge, which lines up with the anchor only when
            // the anchor fills the frame.
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeParams.addRule(RelativeLayout.ALIGN_LEFT, anchor.getId());
            relativeParams.addRule(RelativeLayout.ALIGN_RIGHT, anchor.getId());
            relativeParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchor.getId());
            params = relativeParams;
        } else if (parent instanceof ConstraintLayout) {
            // Width 0 means match constraints, so the bar stretches between the anchor's start and
            // end edges.
            ConstraintLayout.LayoutParams constraintParams = new ConstraintLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT);
            constraintParams.startToStart = anchor.getId();
            constraintParams.endToEnd = anchor.getId();
            constraintParams.bottomToBottom = anchor.getId();
            params = constraintParams;
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Inserted right after the anchor, so it comes later in the child order and is drawn above
        // the video.
        parent.addView(this, parent.indexOfChild(anchor) + 1, params);
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the bar and hides it again after timeout milliseconds; 0 keeps it up until hide().
     */
    public void show(int timeout) {
        if (!mShowing) {
            setVisibility(View.VISIBLE);
            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        updatePausePlay();
        // Cancels any pending hide before posting a new one, so timers don't stack: show() at 0 ms
        // and again at 2000 ms hides the bar at 5000 ms, not at 3000 ms.
        removeCallbacks(mFadeOut);
        if (timeout > 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        // Cancelled even when the bar is already hidden, so a stale timer cannot fire later.
        removeCallbacks(mFadeOut);
        if (mShowing) {
            setVisibility(View.GONE);
            mShowing = false;
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling a ViewGroup does not reach its child views, so the button is enabled or
        // disabled explicitly.
        mPauseButton.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    void updatePausePlay() {
        // With no player bound, the button shows the play icon; the content description is the
        // label accessibility services read out, and it matches the icon.
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mPauseButton.setContentDescription(playing ? "暂停" : "播放");
    }

    private void doPauseResume() {
        // Taps before a player is bound do nothing.
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /**
     * Takes the bar off the screen and drops the player and listeners; no listener is called.
     */
    public void destroy() {
        removeCallbacks(mFadeOut);
        mShowing = false;
        mShownListener = null;
        mHiddenListener = null;
        mPlayer = null;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }
}
