/*
 * FrameLayout that detects flings anywhere over it, including over its children, and reports them
 * as four-direction swipes to an optional SwipeHandler. Every touch goes to a GestureDetector
 * first and is then dispatched normally, so children still receive their events. The axis with the
 * larger travel picks the direction, and a swipe is reported only when both distance and velocity
 * pass fixed thresholds.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zenvitor.android.common.help_classes.DensityScale;

public class SwipeView extends FrameLayout {

    //region CONSTRUCTOR
    public SwipeView(Context context) {
        this(context, null);
    }

    public SwipeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SwipeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new FlingListener());
    }
    //endregion

    //region DATA
    private final GestureDetector gestureDetector;
    private SwipeHandler swipeHandler;
    //endregion

    //region CALLBACK
    public void setSwipeHandler(SwipeHandler swipeHandler) {
        this.swipeHandler = swipeHandler;
    }
    //endregion

    //region TOUCH
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before the children, so a child consuming it does not hide
        // the fling.
        gestureDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        // Always true, so this layout keeps receiving the rest of the gesture even when no child
        // handles the down event.
        return true;
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        return super.onFilterTouchEventForSecurity(event);
    }
    //endregion

    //region SWIPE HANDLER
    public static class SwipeHandler {

        /**
         * All methods are empty, so callers override only the directions they need.
         */
        public void onSwipeRight() {
        }

        public void onSwipeLeft() {
        }

        public void onSwipeDown() {
        }

        public void onSwipeUp() {
        }
    }
    //endregion

    //region LISTENER
    private class FlingListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum travel along the dominant axis, taken from DensityScale for these resources.
         */
        private final int slop = DensityScale.getDensityScale(getResources());
        /**
         * Compared with the fling velocity, which GestureDetector reports in pixels per second.
         */
        private final int minVelocity = 150;

        @Override
        public boolean onDown(MotionEvent event) {
            // Marks the down as handled; dispatchTouchEvent ignores the detector's result.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Example: diffX -300 and diffY 50 is horizontal, and with velocityX -1200 and 300
                // above slop it reports onSwipeLeft; equal travel on both axes counts as vertical.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > slop && Math.abs(velocityX) > minVelocity) {
                        if (diffX > 0) {
                            if (swipeHandler != null)
                                swipeHandler.onSwipeRight();
                        } else {
                            if (swipeHandler != null)
                                swipeHandler.onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > slop && Math.abs(velocityY) > minVelocity) {
                        if (diffY > 0) {
                            if (swipeHandler != null)
                                swipeHandler.onSwipeDown();
                        } else {
                            if (swipeHandler != null)
                                swipeHandler.onSwipeUp();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return false;
        }
    }
    //endregion


}
