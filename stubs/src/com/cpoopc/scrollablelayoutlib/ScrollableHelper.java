// Stand-in for cpoopc's ScrollableHelper (ScrollableLayoutLib): knows the inner scrollable view of
// the current page, so ScrollableLayout can tell whether that view is scrolled to its top.
package com.cpoopc.scrollablelayoutlib;

import android.view.View;

public class ScrollableHelper {
    private ScrollableContainer mCurrentScrollableContainer;

    public interface ScrollableContainer {
        View getScrollableView();
    }

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        mCurrentScrollableContainer = scrollableContainer;
    }

    /**
     * True when the current page has no scrollable view, or its view cannot scroll further up.
     */
    public boolean isTop() {
        View view = mCurrentScrollableContainer == null
                ? null : mCurrentScrollableContainer.getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }
}
