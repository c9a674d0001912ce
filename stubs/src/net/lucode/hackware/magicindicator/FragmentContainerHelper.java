// Stand-in for MagicIndicator's FragmentContainerHelper: drives a MagicIndicator without a
// ViewPager by animating a scroll from the last selected index to the new one.
package net.lucode.hackware.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

public class FragmentContainerHelper {
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_SETTLING = 2;

    private final MagicIndicator mMagicIndicator;
    private ValueAnimator mScrollAnimator;
    private int mLastSelectedIndex;
    private int mDuration = 150;
    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        mMagicIndicator = magicIndicator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator == null ? new AccelerateDecelerateInterpolator() : interpolator;
    }

    public void handlePageSelected(int selectedIndex) {
        handlePageSelected(selectedIndex, true);
    }

    public void handlePageSelected(int selectedIndex, boolean smooth) {
        if (mScrollAnimator != null && mScrollAnimator.isRunning()) {
            mScrollAnimator.cancel();
        }
        final int from = mLastSelectedIndex;
        mLastSelectedIndex = selectedIndex;
        // Reselecting the current index dispatches selection and a zero offset again, where
        // MagicIndicator's helper returns at once; this instant path also sends no idle state
        // change.
        if (!smooth || from == selectedIndex) {
            dispatchPageSelected(selectedIndex);
            dispatchPageScrolled(selectedIndex, 0f, 0);
            return;
        }
        dispatchPageScrollStateChanged(SCROLL_STATE_SETTLING);
        dispatchPageSelected(selectedIndex);
        // An interrupted scroll restarts from the last selected index, not from the cancelled
        // animation's current value as in MagicIndicator.
        mScrollAnimator = ValueAnimator.ofFloat(from, selectedIndex);
        mScrollAnimator.setDuration(mDuration);
        mScrollAnimator.setInterpolator(mInterpolator);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float position = (float) animation.getAnimatedValue();
                int index = (int) Math.floor(position);
                dispatchPageScrolled(index, position - index, 0);
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    dispatchPageScrolled(mLastSelectedIndex, 0f, 0);
                    dispatchPageScrollStateChanged(SCROLL_STATE_IDLE);
                }
            }
        });
        mScrollAnimator.start();
    }

    private void dispatchPageSelected(int index) {
        mMagicIndicator.onPageSelected(index);
    }

    private void dispatchPageScrolled(int index, float offset, int offsetPixels) {
        mMagicIndicator.onPageScrolled(index, offset, offsetPixels);
    }

    private void dispatchPageScrollStateChanged(int state) {
        mMagicIndicator.onPageScrollStateChanged(state);
    }
}
