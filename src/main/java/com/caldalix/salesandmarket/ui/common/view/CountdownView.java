/*
 * Counts down to a deadline and shows the days, hours, minutes and seconds left in four text
 * views. start posts a tick on the handler. Each tick computes the time left, splits it on a
 * background AsyncTask, writes the digits on the UI thread, and posts the next tick one second
 * later. Once the deadline has passed, the tick stops the loop and calls the listener. stop
 * removes any pending tick and cancels the running task.
 */
package com.caldalix.salesandmarket.ui.common.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

public class CountdownView extends ConstraintLayout {

    /**
     * Durations in milliseconds, the unit that System.currentTimeMillis uses.
     */
    private static final long A_SECOND = 1000;
    private static final long A_MINUTE = 60 * A_SECOND;
    private static final long A_HOUR = 60 * A_MINUTE;
    private static final long A_DAY = 24 * A_HOUR;

    private TextView mTxtDayValue;
    private TextView mTxtDayUnit;
    private TextView mTxtHourValue;
    private TextView mTxtHourUnit;
    private TextView mTxtMinuteValue;
    private TextView mTxtMinuteUnit;
    private TextView mTxtSecondValue;
    private TextView mTxtSecondUnit;
    private Handler mHandler;
    private AsyncTask<Long, Void, Time> mTask;
    private OnTimeIsUpListener mOnTimeIsUpListener;

    public interface OnTimeIsUpListener {
        void onTimeIsUp();
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView();
        // The handler is bound to the looper of the thread that builds the view, so ticks and
        // digit updates run on that thread.
        mHandler = new Handler();
    }

    public long getDeadline() {
        return mDeadline;
    }

    public void setDeadline(long deadline) {
        mDeadline = deadline;
    }

    /**
     * The deadline is absolute, in epoch milliseconds; it must be set before start.
     */
    private long mDeadline;

    public void setOnTimeIsUpListener(OnTimeIsUpListener onTimeIsUpListener) {
        mOnTimeIsUpListener = onTimeIsUpListener;
    }

    private void inflateView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_countdown, this, true);
        mTxtDayValue = findViewById(R.id.txt_day_value);
        mTxtDayUnit = findViewById(R.id.txt_day_unit);
        mTxtHourValue = findViewById(R.id.txt_hour_value);
        mTxtHourUnit = findViewById(R.id.txt_hour_unit);
        mTxtMinuteValue = findViewById(R.id.txt_minute_value);
        mTxtMinuteUnit = findViewById(R.id.txt_minute_unit);
        mTxtSecondValue = findViewById(R.id.txt_second_value);
        mTxtSecondUnit = findViewById(R.id.txt_second_unit);
    }

    public void start() {
        mHandler.post(mRunnableCountDown);
    }

    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableCountDown);
        }
        if (mTask != null) {
            // A cancelled AsyncTask never runs onPostExecute, so the next tick is never posted and
            // the loop ends.
            mTask.cancel(false);
            mTask = null;
        }
    }

    private Runnable mRunnableCountDown = new Runnable() {
        @Override
        public void run() {
            setCountDown();
        }
    };

    private void setCountDown() {
        long countdown = mDeadline - System.currentTimeMillis();
        // Only a negative value ends the countdown: at exactly 0 the display shows all zeros and
        // the next tick fires the listener.
        if (countdown < 0) {
            stop();
            if (mOnTimeIsUpListener != null) mOnTimeIsUpListener.onTimeIsUp();
        } else {
            AsyncTask<Long, Void, Time> task = new AsyncTask<Long, Void, Time>() {
                @Override
                protected Time doInBackground(Long... countdowns) {
                    return calculate(countdowns[0]);
                }

                @Override
                protected void onPostExecute(Time time) {
                    mTxtDayValue.setText(formatValue(time.days));
                    mTxtHourValue.setText(formatValue(time.hours));
                    mTxtMinuteValue.setText(formatValue(time.minutes));
                    mTxtSecondValue.setText(formatValue(time.seconds));
                    // The next tick is scheduled only after the display updates, so each tick also
                    // waits for the background work and the ticks drift slightly.
                    mHandler.postDelayed(mRunnableCountDown, A_SECOND);
                }
            };
            mTask = task;
            task.execute(countdown);
        }
    }

    /**
     * Divides by each unit and keeps the remainder for the next one; for example 90061000 ms gives
     * 1 day, leaving 3661000, which gives 1 hour, leaving 61000, which gives 1 minute and 1
     * second. Any part under a whole second is dropped.
     */
    private Time calculate(long countdown) {
        int days;
        int hours;
        int minutes;
        int seconds;

        if (countdown >= 0) {
            days = (int) (countdown / A_DAY);
            countdown %= A_DAY;
            hours = (int) (countdown / A_HOUR);
            countdown %= A_HOUR;
            minutes = (int) (countdown / A_MINUTE);
            countdown %= A_MINUTE;
            seconds = (int) (countdown / A_SECOND);
        } else {
            days = 0;
            hours = 0;
            minutes = 0;
            seconds = 0;
        }
        return new Time(days, hours, minutes, seconds);
    }

    private String formatValue(int value) {
        String valueStr;
        // Pads single digits to two characters, so 7 becomes "07" while 123 days stays "123".
        if (value < 10) {
            valueStr = "0" + value;
        } else {
            valueStr = String.valueOf(value);
        }
        return valueStr;
    }

    /**
     * Holds the split-out values passed from the background task to onPostExecute.
     */
    static class Time {
        int days;
        int hours;
        int minutes;
        int seconds;

        Time(int days, int hours, int minutes, int seconds) {
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }
    }
}
