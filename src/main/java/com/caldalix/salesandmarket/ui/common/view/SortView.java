/*
 * Row of three sort labels, time, popularity and sales, that records which field the user picked
 * and the direction. A click sets the sort type, flips one direction flag shared by all labels,
 * shows an up or down arrow on the clicked label alone, then calls the listener. The listener
 * reads getSortType and isAsc during that callback to reload in the new order.
 */
package com.caldalix.salesandmarket.ui.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalix.salesandmarket.R;

import java.util.ArrayList;
import java.util.List;

public class SortView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "SortView";

    private TextView mTxtTime;
    private TextView mTxtPopularity;
    private TextView mTxtSales;
    /**
     * Holds all three labels so that choosing one can clear the arrows on the other two.
     */
    private List<TextView> mTextViewList = new ArrayList<>();
    private SortType mSortType = SortType.TIME;
    /**
     * Starts true, so the first click shows descending; since the flag is shared, moving from time
     * to sales flips it again instead of starting over.
     */
    private boolean mIsAsc = true;
    private OnSortViewClickListener mOnSortViewClickListener;

    public enum SortType {
        TIME, POP, SALES
    }

    public interface OnSortViewClickListener {
        void onClick();
    }

    public SortView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflateView();
        hookup();
    }

    public void setOnSortViewClickListener(OnSortViewClickListener listener) {
        mOnSortViewClickListener = listener;
    }

    public SortType getSortType() {
        return mSortType;
    }

    public boolean isAsc() {
        return mIsAsc;
    }

    private void inflateView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_sort, this, true);
        mTxtTime = findViewById(R.id.txt_time);
        mTxtPopularity = findViewById(R.id.txt_popularity);
        mTxtSales = findViewById(R.id.txt_sales);

        mTextViewList.add(mTxtTime);
        mTextViewList.add(mTxtPopularity);
        mTextViewList.add(mTxtSales);
    }

    private void hookup() {
        mTxtTime.setOnClickListener(this);
        mTxtPopularity.setOnClickListener(this);
        mTxtSales.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three labels fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.txt_time:
                mSortType = SortType.TIME;
                mIsAsc = !mIsAsc;
                setSortDrawable(mTxtTime, mIsAsc);
                // The state is updated before this call, so the listener sees the new sort type
                // and direction.
                if (mOnSortViewClickListener != null)
                    mOnSortViewClickListener.onClick();
                break;
            case R.id.txt_popularity:
                mSortType = SortType.POP;
                mIsAsc = !mIsAsc;
                setSortDrawable(mTxtPopularity, mIsAsc);
                if (mOnSortViewClickListener != null)
                    mOnSortViewClickListener.onClick();
                break;
            case R.id.txt_sales:
                mSortType = SortType.SALES;
                mIsAsc = !mIsAsc;
                setSortDrawable(mTxtSales, mIsAsc);
                if (mOnSortViewClickListener != null)
                    mOnSortViewClickListener.onClick();
                break;
        }
    }

    /**
     * Compares labels by reference: the clicked one gets sort_up when ascending or sort_down
     * otherwise, at the end of its text; the drawables of the others are all set to zero, which
     * clears them.
     */
    private void setSortDrawable(TextView textView, boolean isAsc) {
        for (TextView txt : mTextViewList) {
            if (txt == textView) {
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, isAsc ? R.drawable.sort_up : R.drawable.sort_down, 0);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }
}
