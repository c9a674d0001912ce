/*
 * A single pager page for the nested-scroll demo that inflates test_fragment_1 and looks up a text
 * view and a scroll view. Through getScrollableView it hands that scroll view to the scrollable
 * layout as the inner view to track.
 */
package com.caldalix.salesandmarket.test;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;

public class Fragment1 extends BaseFragment implements ScrollableHelper.ScrollableContainer{
    private TextView mTxt;
    private ScrollView mScroll;

    @Override
    protected void getDataFromServer() {

    }

    @Override
    protected void initView() {
        mTxt = (TextView) mView.findViewById(R.id.txt);
        mScroll = (ScrollView) mView.findViewById(R.id.scroll);
    }

    @Override
    public int getLayoutId() {
        return R.layout.test_fragment_1;
    }

    /**
     * mScroll is assigned only in initView, so before that this returns null.
     */
    @Override
    public View getScrollableView() {
        return mScroll;
    }
}
