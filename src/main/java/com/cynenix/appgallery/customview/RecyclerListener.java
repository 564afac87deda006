/*
 * Turns touches on a RecyclerView's items into item clicks: a tap calls onClick and a long press
 * onLongClick, each with the touched child view and its adapter position.
 */
package com.cynenix.appgallery.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cynenix.appgallery.interfaces.RecyclerViewItemClickInterface;

/**
 * Item touch listener that reports taps and long presses on a RecyclerView's children.
 */
public class RecyclerListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector mGestureDetector;
    private final RecyclerViewItemClickInterface mClickListener;

    public RecyclerListener(Context pContext, final RecyclerView pRecyclerView, final RecyclerViewItemClickInterface pClickListener) {
        mClickListener = pClickListener;
        mGestureDetector = new GestureDetector(pContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent pEvent) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent pEvent) {
                View lChild = pRecyclerView.findChildViewUnder(pEvent.getX(), pEvent.getY());
                if (lChild != null && mClickListener != null) {
                    mClickListener.onLongClick(lChild, pRecyclerView.getChildAdapterPosition(lChild));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView pRecyclerView, MotionEvent pEvent) {
        View lChild = pRecyclerView.findChildViewUnder(pEvent.getX(), pEvent.getY());
        if (lChild != null && mClickListener != null && mGestureDetector.onTouchEvent(pEvent)) {
            mClickListener.onClick(lChild, pRecyclerView.getChildAdapterPosition(lChild));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView pRecyclerView, MotionEvent pEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean pDisallowIntercept) {
    }
}
