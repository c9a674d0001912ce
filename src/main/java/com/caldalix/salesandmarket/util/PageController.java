package com.caldalix.salesandmarket.util;

/**
 * Page position of a paged list: pages count from 1, and the total comes from the last answer.
 */
public class PageController {

    private int mCurrentPage = 1;
    private int mTotalPages = 1;

    public void firstPage() {
        mCurrentPage = 1;
    }

    public void nextPage() {
        mCurrentPage++;
    }

    /** Steps back after a page failed, so that asking for the next page asks for it again. */
    public void previousPage() {
        if (mCurrentPage > 1) {
            mCurrentPage--;
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public boolean isFirstPage() {
        return mCurrentPage == 1;
    }

    public boolean hasNextPage() {
        return mCurrentPage < mTotalPages;
    }

    public void setTotalPages(int totalPages) {
        mTotalPages = totalPages;
    }
}
