// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): listener.OnItemClickListener.
// Written from this app's call sites; not the library's source.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Added with RecyclerView.addOnItemTouchListener. A tap on a data row of a BaseQuickAdapter calls
 * onSimpleItemClick with the row view and its adapter position; taps on the empty view or the
 * load-more footer are ignored. Touches are only watched, never consumed, so the row's own
 * clickable views keep working.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView mRecyclerView;
    private GestureDetector mGestureDetector;

    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (mGestureDetector == null || mRecyclerView != recyclerView) {
            mRecyclerView = recyclerView;
            mGestureDetector = new GestureDetector(recyclerView.getContext(), new TapListener());
        }
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // Only reached for intercepted gestures, and this listener never intercepts.
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // A child that keeps the gesture for itself (a scroll, say) is not a row tap.
    }

    private final class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            RecyclerView recyclerView = mRecyclerView;
            View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
            if (child == null) {
                return false;
            }
            int position = recyclerView.getChildAdapterPosition(child);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (position == RecyclerView.NO_POSITION || !(adapter instanceof BaseQuickAdapter)) {
                return false;
            }
            int type = adapter.getItemViewType(position);
            if (type == BaseQuickAdapter.EMPTY_VIEW || type == BaseQuickAdapter.LOADING_VIEW) {
                return false;
            }
            onSimpleItemClick((BaseQuickAdapter) adapter, child, position);
            return true;
        }
    }
}
