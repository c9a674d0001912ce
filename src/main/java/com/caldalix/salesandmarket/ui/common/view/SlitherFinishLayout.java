/*
 * The layout does not read its own touches; setTouchView makes it the OnTouchListener of another
 * view. A rightward drag moves the content with scrollTo at a negative x. On release, Scroller
 * animates it either out to the right or back to 0, with computeScroll applying each frame. After
 * sliding out, the listener is called once the animation time has passed.
 */
package com.caldalix.salesandmarket.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 右滑关闭布局：在触摸视图上向右滑动，内容随手指移动；松手时超过宽度的三分之一则滑出并回调onSlitherFinish，否则弹回原位。
 */
public class SlitherFinishLayout extends RelativeLayout implements View.OnTouchListener {

    public interface OnSlitherFinishListener {
        void onSlitherFinish();
    }

    private static final int SCROLL_DURATION = 300;

    private final Scroller mScroller;
    /**
     * Distance a finger must move right before a drag starts, so taps and small jitters do not
     * move the content.
     */
    private final int mTouchSlop;
    private OnSlitherFinishListener mOnSlitherFinishListener;
    private float mDownX;
    private boolean mIsSliding;
    /**
     * Set by scrollOut and never cleared, so every later touch is consumed and ignored.
     */
    private boolean mIsFinishing;

    public SlitherFinishLayout(Context context) {
        this(context, null);
    }

    public SlitherFinishLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlitherFinishLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlitherFinishListener(OnSlitherFinishListener listener) {
        mOnSlitherFinishListener = listener;
    }

    /**
     * Swipes are read from this view. A view such as the decor view only gets the touches that no
     * clickable child has taken.
     */
    public void setTouchView(View touchView) {
        touchView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mIsFinishing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw X is in screen coordinates, so it does not shift as this layout scrolls its
                // content.
                mDownX = event.getRawX();
                mIsSliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                // Only a rightward move past the slop starts sliding. The max clamps dragging back
                // past the start to 0. Example: dx 120 gives scrollTo(-120, 0), the content 120 px
                // to the right.
                if (!mIsSliding && dx > mTouchSlop) {
                    mIsSliding = true;
                }
                if (mIsSliding) {
                    scrollTo(-(int) Math.max(dx, 0), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsSliding) {
                    mIsSliding = false;
                    // Example: width 900 gives a threshold of 300; release at scrollX -350 slides
                    // out, at -250 springs back.
                    if (-getScrollX() > getWidth() / 3) {
                        scrollOut();
                    } else {
                        scrollBack();
                    }
                }
                break;
        }
        // Consuming every event keeps the touch view's own handling out of the gesture and keeps
        // the full stream coming here.
        return true;
    }

    private void scrollOut() {
        mIsFinishing = true;
        // Remaining distance to the right edge: width 900 and scrollX -350 give 550, ending at
        // -900, fully off screen.
        int delta = getWidth() + getScrollX();
        mScroller.startScroll(getScrollX(), 0, -delta, 0, SCROLL_DURATION);
        postInvalidate();
        // The listener is timed by the same duration as the animation, not by the end of
        // computeScroll.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOnSlitherFinishListener != null) {
                    mOnSlitherFinishListener.onSlitherFinish();
                }
            }
        }, SCROLL_DURATION);
    }

    private void scrollBack() {
        mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, SCROLL_DURATION);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs; each frame applies the position
        // and asks for another draw.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
