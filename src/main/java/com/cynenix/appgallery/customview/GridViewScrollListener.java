/*
 * Scroll listener for paged grids: when the user nears the end of what is loaded, onLoadMore asks
 * for the next page. It waits for the items of the page it asked for before asking again, and asks
 * for nothing while the grid is still empty, so the first page is never skipped or asked twice.
 */
package com.cynenix.appgallery.customview;

import android.widget.AbsListView;

/**
 * Endless scroll listener; subclasses fetch the page named in onLoadMore.
 */
public abstract class GridViewScrollListener implements AbsListView.OnScrollListener {

    /** How many items before the end the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;
    private static final int STARTING_PAGE = 1;

    private int mCurrentPage = STARTING_PAGE;
    private int mPreviousTotalItemCount = 0;
    /** True while the asked-for page (at the start, the first one) has not come in. */
    private boolean mLoading = true;

    public GridViewScrollListener() {
    }

    @Override
    public void onScroll(AbsListView pView, int pFirstVisibleItem, int pVisibleItemCount, int pTotalItemCount) {
        // Fewer items than before: the list was replaced (a new search), so paging starts over.
        if (pTotalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = STARTING_PAGE;
            mPreviousTotalItemCount = pTotalItemCount;
            mLoading = true;
        }
        // More items than before: the page that was asked for is in.
        if (mLoading && pTotalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
            mPreviousTotalItemCount = pTotalItemCount;
        }
        if (!mLoading && pFirstVisibleItem + pVisibleItemCount + VISIBLE_THRESHOLD >= pTotalItemCount) {
            mCurrentPage++;
            mLoading = true;
            onLoadMore(mCurrentPage, pTotalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView pView, int pScrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
