/*
 * Touch listener that turns gestures on a view into a tap and four swipe directions. onTouch feeds
 * every event to a GestureDetector. Its FlingHandler confirms single taps and sorts flings by
 * their dominant axis. Results go to the SwipeCallback through relay methods that skip a null
 * callback. onTouch also records down and up coordinates from each event.
 */
package com.zenvitor.android.common.help_classes;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    /**
     * Minimum travel along the dominant axis for a fling to count, read once from DensityScale, so
     * AppUtils resources must be set before construction.
     */
    private final int touchSlop = DensityScale.getDensityScale(AppUtils.getResources());
    private final GestureDetector detector;
    private boolean disabled;
    private SwipeCallback listener;

    public SwipeTouchListener(SwipeCallback callback) {
        listener = callback;
        // Uses the app context, so AppUtils.initAppContext must have run before any instance is
        // created.
        detector = new GestureDetector(AppUtils.getAppContext(), new FlingHandler());
    }

    /**
     * Every callback is an empty default, so callers override only the gestures they need.
     */
    public static class SwipeCallback {
        public void onTap() {
        }

        public void onSwipeUp() {
        }

        public void onSwipeLeft() {
        }

        public void onSwipeRight() {
        }

        public void onSwipeDown() {
        }
    }

    private float downX, downY;
    private float upX, upY;

    public void onTap() {
        if (listener != null) listener.onTap();
    }

    public void onSwipeLeft() {
        if (listener != null) listener.onSwipeLeft();
    }

    public void onSwipeRight() {
        if (listener != null) listener.onSwipeRight();

    }

    public void onSwipeDown() {
        if (listener != null) listener.onSwipeDown();
    }

    public void onSwipeUp() {
        if (listener != null) listener.onSwipeUp();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When disabled, the event is reported as unhandled and the detector never sees it.
        if (disabled)
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();
                break;
            }

            case MotionEvent.ACTION_UP: {
                upX = event.getX();
                upY = event.getY();
                break;
            }

            // Secondary-pointer events still read getX and getY, which without an index give the
            // first pointer's coordinates.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_3_DOWN: {
                downX = event.getX();
                downY = event.getY();
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_3_UP: {
                upX = event.getX();
                upY = event.getY();
                break;
            }
        }
        // Every event reaches the detector so it can track tap and fling sequences; a
        // NullPointerException from it is swallowed and reported as unhandled.
        try {
            return detector.onTouchEvent(event);
        } catch (NullPointerException e) {
            return false;
        }
    }

    private final class FlingHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum speed on the dominant axis, compared with GestureDetector's velocities in pixels
         * per second.
         */
        private final int minVelocity = 150;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // GestureDetector calls this only once it has ruled out a double tap.
            onTap();
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent, float velocityX, final float velocityY) {
            try {
                final float distanceY = currentEvent.getY() - downEvent.getY();
                final float distanceX = currentEvent.getX() - downEvent.getX();
                // The larger absolute displacement picks the axis, and a tie goes to the vertical
                // branch. Example: dx -200, dy 40 and velocityX -900 give onSwipeLeft when
                // touchSlop is below 200.
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    if (Math.abs(distanceX) > touchSlop && Math.abs(velocityX) > minVelocity) {
                        if (distanceX > 0)
                            onSwipeRight();
                        else
                            onSwipeLeft();
                    }
                } else {
                    if (Math.abs(distanceY) > touchSlop && Math.abs(velocityY) > minVelocity) {
                        // Screen y grows downward, so a positive distanceY is a downward swipe.
                        if (distanceY > 0)
                            onSwipeDown();
                        else
                            onSwipeUp();
                    }
                }
            } catch (Exception e) {
                // An exception from a callback is logged here and does not escape into touch
                // handling.
                Log.e("SwipeTouchListener", "Swipe callback failed", e);
            }
            // Returns false even when a swipe fired, so the fling is reported as not consumed.
            return false;
        }
    }
}
