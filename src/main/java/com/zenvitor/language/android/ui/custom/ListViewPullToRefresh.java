/*
 * A ListView that detects a downward drag that starts at the top of the list and drives a
 * PullToRefreshListener through a small state machine. onTouchEvent moves from NONE to
 * BEFORE_REFRESH when a drag starts with the first row flush at the top or with the list empty,
 * and to ASK_REFRESH once the finger moves below its starting point. From then on,
 * dispatchTouchEvent takes events away from the list. Moves go to updatePullState, which asks
 * shouldRefresh with the distance pulled, and a lift or cancel ends the pull in finishPull.
 * Without a listener the state stays NONE.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView с методами обновления списка при нажатии конца и далее потяни вниз
 */
public class ListViewPullToRefresh extends ListView {
    public interface PullToRefreshListener {
        boolean shouldRefresh(int deltaY);

        void onRefresh();

        void onPullReleased();
    }

    private enum RefreshState {
        NONE,
        BEFORE_REFRESH,
        ASK_REFRESH,
        REFRESHING,
        SCROLLING
    }

    /**
     * Shared by dispatchTouchEvent and onTouchEvent; only ASK_REFRESH and REFRESHING make
     * dispatchTouchEvent consume events itself.
     */
    private RefreshState state = RefreshState.NONE;
    private PullToRefreshListener listener;
    /**
     * Y of the move that entered BEFORE_REFRESH; pull distances are measured from here.
     */
    private float startY;

    public ListViewPullToRefresh(Context context) {
        this(context, null);
    }

    public ListViewPullToRefresh(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public ListViewPullToRefresh(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (state == RefreshState.ASK_REFRESH) {
            if (event.getAction() == MotionEvent.ACTION_MOVE)
                updatePullState(event);
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A lift while other fingers are still down does not end the pull.
                if (event.getPointerCount() == 1)
                    finishPull();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                finishPull();
            return true;
        }
        else if (state == RefreshState.REFRESHING) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                finishPull();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            startY = 0f;
            state = RefreshState.NONE;
        } else
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (state == RefreshState.NONE) {
                        if (getChildCount() > 0) {
                            if (getFirstVisiblePosition() == 0) {
                                // Only a list at its very top starts a pull. If the first row is
                                // scrolled partly off, the state stays NONE and the next move
                                // checks again; if a later position is first, the state is
                                // SCROLLING until the gesture ends.
                                if (getChildAt(0).getTop() == 0) {
                                    state = RefreshState.BEFORE_REFRESH;
                                    startY = event.getY();
                                    return true;
                                }
                            } else
                                state = RefreshState.SCROLLING;
                        } else {
                            state = RefreshState.BEFORE_REFRESH;
                            startY = event.getY();
                            return true;
                        }
                    } else if (state == RefreshState.BEFORE_REFRESH)
                        if (event.getY() - startY > 0) {
                            state = RefreshState.ASK_REFRESH;
                            updatePullState(event);
                            return true;
                        }
                    break;
                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        startY = 0f;
                        state = RefreshState.NONE;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    startY = 0f;
                    state = RefreshState.NONE;
                    break;
            }
        return super.onTouchEvent(event);
    }

    private void updatePullState(MotionEvent event) {
        // For example, a start at 100 px and a move to 160 px give deltaY 60; the listener decides
        // whether that is far enough.
        final int deltaY = (int)(event.getY() - startY);
        if (state == RefreshState.ASK_REFRESH) {
            if (listener != null && listener.shouldRefresh(deltaY)) {
                state = RefreshState.REFRESHING;
                listener.onRefresh();
            } else if (event.getY() - startY < 0)
                state = RefreshState.BEFORE_REFRESH;
        }
    }

    private void finishPull() {
        // onPullReleased fires only for a pull released before refresh began; after onRefresh the
        // state is REFRESHING, and the listener is not called.
        if (state == RefreshState.ASK_REFRESH && listener != null)
            listener.onPullReleased();
        startY = 0f;
        state = RefreshState.NONE;
    }
}
