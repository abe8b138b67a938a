/*
 * Adds a pull-down gesture to a RecyclerView, driven by a TouchState machine and an optional
 * listener. onTouchEvent moves to BEFORE_REFRESH when a move starts with the list empty or
 * scrolled exactly to its top, and to SCROLLING otherwise. The first later move below the start
 * point enters ASK_REFRESH. In ASK_REFRESH and REFRESHING, dispatchTouchEvent handles events
 * itself, asking the listener on each move whether the distance is enough. onRefresh fires once,
 * and events are swallowed until lift-off or cancel, when resetPull returns the state to NONE.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecyclerViewPullToRefresh extends RecyclerView {
    /**
     * Y of the move that entered BEFORE_REFRESH. Pull distance is measured from here.
     */
    private float startY;
    private TouchState touchState = TouchState.NONE;
    private PullToRefreshListener pullListener;

    public interface PullToRefreshListener {
        /**
         * Receives the pull distance in pixels below startY, truncated to int.
         */
        boolean shouldRefresh(int distance);

        void onRefresh();

        /**
         * Called by resetPull only when the pull ends while still in ASK_REFRESH, never after a
         * refresh has started.
         */
        void onPullCancelled();
    }

    private enum TouchState {
        NONE,             // Idle: no pull gesture in progress.
        BEFORE_REFRESH,   // About to enter ASK_REFRESH, waiting for a confirmed pull.
        ASK_REFRESH,      // Pulling down; asking the listener whether to refresh.
        REFRESHING,       // Refresh confirmed: don't handle events until lift-off happens.
        SCROLLING         // Moved up in list; ignore next pulls until lift-off happens.
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        pullListener = listener;
    }

    public RecyclerViewPullToRefresh(Context context) {
        this(context, null);
    }

    public RecyclerViewPullToRefresh(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public RecyclerViewPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // In these two states events never reach super, so the list neither scrolls nor forwards
        // touches to its children during a pull.
        if (touchState == TouchState.ASK_REFRESH) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                handleMove(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The pull ends on ACTION_UP only when a single pointer is reported.
                if (event.getPointerCount() == 1) {
                    resetPull();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                resetPull();
            }
            return true;
        } else if (touchState == TouchState.REFRESHING) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                resetPull();
            }
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the state is held at NONE, so a pull can never start.
        if (pullListener == null) {
            startY = 0;
            touchState = TouchState.NONE;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        startY = 0;
                        touchState = TouchState.NONE;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchState == TouchState.NONE) {
                        if (getChildCount() > 0) {
                            // The cast assumes a LinearLayoutManager is installed. A pull may
                            // start only when item 0 is first and its top sits at 0.
                            LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                            int firstItem = manager.findFirstVisibleItemPosition();
                            if (firstItem == 0) {
                                if (getChildAt(0).getTop() == 0) {
                                    touchState = TouchState.BEFORE_REFRESH;
                                    startY = event.getY();
                                    // Consuming this move keeps the list from scrolling while the
                                    // pull is pending.
                                    return true;
                                }
                            } else {
                                // Nothing leaves SCROLLING except ACTION_UP with one pointer or
                                // ACTION_CANCEL, so later downward moves in the same gesture won't
                                // start a pull.
                                touchState = TouchState.SCROLLING;
                            }
                        } else {
                            // list is empty
                            touchState = TouchState.BEFORE_REFRESH;
                            startY = event.getY();
                            return true;
                        }
                    } else if (touchState == TouchState.BEFORE_REFRESH && event.getY() - startY > 0) {
                        touchState = TouchState.ASK_REFRESH;
                        handleMove(event);
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    startY = 0;
                    touchState = TouchState.NONE;
                    break;
            }
        }

        return super.onTouchEvent(event);
    }

    private void handleMove(MotionEvent event) {
        float diff = event.getY() - startY;
        if (touchState == TouchState.ASK_REFRESH) {
            // For example, with startY 100 and a move to y 260, the listener gets 160. A true
            // answer switches to REFRESHING before onRefresh runs.
            if (pullListener != null && pullListener.shouldRefresh((int) diff)) {
                touchState = TouchState.REFRESHING;
                pullListener.onRefresh();
            } else if (event.getY() - startY < 0) {
                // Cancelled a pull-down
                touchState = TouchState.BEFORE_REFRESH;
            }
        }
    }

    private void resetPull() {
        if (touchState == TouchState.ASK_REFRESH && pullListener != null) {
            pullListener.onPullCancelled();
        }
        startY = 0;
        touchState = TouchState.NONE;
    }
}
