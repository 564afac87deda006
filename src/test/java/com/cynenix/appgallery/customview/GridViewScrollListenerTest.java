package com.cynenix.appgallery.customview;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class GridViewScrollListenerTest {
    private final List<Integer> mPagesAsked = new ArrayList<>();
    private final GridViewScrollListener mListener = new GridViewScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            mPagesAsked.add(page);
        }
    };

    @Test
    public void asksForEachNextPageOnceWhenTheEndIsNear() {
        // The grid reports itself empty before the first page is in.
        mListener.onScroll(null, 0, 0, 0);
        assertEquals(asList(), mPagesAsked);

        // First page in, the user still far from its end.
        mListener.onScroll(null, 0, 6, 20);
        assertEquals(asList(), mPagesAsked);

        // Near the end: page 2, once, however often the grid reports the same place.
        mListener.onScroll(null, 12, 6, 20);
        mListener.onScroll(null, 14, 6, 20);
        assertEquals(asList(2), mPagesAsked);

        // Page 2 in, near its end: page 3.
        mListener.onScroll(null, 30, 6, 40);
        assertEquals(asList(2, 3), mPagesAsked);
    }

    @Test
    public void startsOverWhenTheListIsReplaced() {
        mListener.onScroll(null, 0, 6, 10);
        assertEquals(asList(2), mPagesAsked);

        // A new search empties the grid; nothing is asked until its first page is in.
        mListener.onScroll(null, 0, 0, 0);
        mListener.onScroll(null, 0, 6, 8);
        assertEquals(asList(2, 2), mPagesAsked);
    }
}
