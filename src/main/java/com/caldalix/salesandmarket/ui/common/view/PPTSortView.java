/*
 * Row of three sort labels, time, page and price, that records which field the user chose and the
 * direction. Each click sets the sort type, flips the shared direction flag, puts an up or down
 * arrow on the clicked label only, and then notifies the listener. The caller reads getSortType
 * and isAsc inside that callback to run the new sort.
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

public class PPTSortView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "SortView";

    private TextView mTxtTime;
    private TextView mTxtPage;
    private TextView mTxtPrice;
    /**
     * Holds all three labels so setSortDrawable can clear the arrows on the ones not chosen.
     */
    private List<TextView> mTextViewList = new ArrayList<>();
    private SortType mSortType = SortType.TIME;
    /**
     * The direction flag is shared by all labels and starts true, so the first click on any label
     * gives descending; switching from time to price also flips the direction rather than
     * resetting it.
     */
    private boolean mIsAsc = true;
    private OnSortViewClickListener mOnSortViewClickListener;

    public enum SortType {
        TIME, PAGE, PRICE
    }

    public interface OnSortViewClickListener {
        public void onClick();
    }

    public PPTSortView(Context context, @Nullable AttributeSet attrs) {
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
        inflater.inflate(R.layout.view_ppt_sort, this, true);
        mTxtTime = findViewById(R.id.txt_time);
        mTxtPage = findViewById(R.id.txt_page);
        mTxtPrice = findViewById(R.id.txt_price);

        mTextViewList.add(mTxtTime);
        mTextViewList.add(mTxtPage);
        mTextViewList.add(mTxtPrice);
    }

    private void hookup() {
        mTxtTime.setOnClickListener(this);
        mTxtPage.setOnClickListener(this);
        mTxtPrice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id match no case and are ignored.
        switch (v.getId()) {
            case R.id.txt_time:
                mSortType = SortType.TIME;
                mIsAsc = !mIsAsc;
                setSortDrawable(mTxtTime, mIsAsc);
                // The listener runs after the state changes, so the getters already return the new
                // choice.
                if (mOnSortViewClickListener != null)
                    mOnSortViewClickListener.onClick();
                break;
            case R.id.txt_page:
                mSortType = SortType.PAGE;
                mIsAsc = !mIsAsc;
                setSortDrawable(mTxtPage, mIsAsc);
                if (mOnSortViewClickListener != null)
                    mOnSortViewClickListener.onClick();
                break;
            case R.id.txt_price:
                mSortType = SortType.PRICE;
                mIsAsc = !mIsAsc;
                setSortDrawable(mTxtPrice, mIsAsc);
                if (mOnSortViewClickListener != null)
                    mOnSortViewClickListener.onClick();
                break;
        }
    }

    /**
     * Labels are matched by reference; the chosen one gets the arrow at the end of its text, and
     * the drawables of the others are all set to zero, which removes them.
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
