/*
 * Turns touches on a separately supplied bottom view into tap callbacks. A tap is a single-pointer
 * press that is released within the system tap timeout and less than half a default button height
 * from where it started. The detector installs itself as that view's touch listener, forwards
 * every event to the view's own onTouchEvent and always reports the event as consumed.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

/**
 * Определяет полное нажатие
 */
public class ControllerTouchDetector extends RelativeLayout implements View.OnTouchListener {
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    /**
     * Pixel height of a default button; half of it is the movement a tap may have.
     */
    private static final int buttonHeight = ProgramAccess.getAppContext().getResources().getDimensionPixelSize(R.dimen.default_btn_height);

    public interface OnTapListener {
        void onTap();
    }

    private long downTime;
    private float downX;
    private float downY;
    private View bottomView;
    private OnTapListener touchListener;

    public ControllerTouchDetector(Context context) {
        this(context, null);
    }

    public ControllerTouchDetector(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ControllerTouchDetector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view must not be null; the touch listener installed here is what drives onTap.
     */
    public void setViewBottom(View view) {
        bottomView = view;
        bottomView.setOnTouchListener(this);
    }

    public void setTouchListener(OnTapListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    downTime = System.currentTimeMillis();
                    downX = event.getX();
                    downY = event.getY();
                } else
                    downTime = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (event.getPointerCount() == 1) {
                    long duration = System.currentTimeMillis() - downTime;
                    // For example, a 96 px button height gives a 48 px limit: a release 10 px
                    // right and 20 px down from the press is a tap, but one 50 px away is not.
                    if (duration <= tapTimeout) {
                        float diffX = downX - event.getX();
                        float diffY = downY - event.getY();
                        int value = buttonHeight / 2;
                        if (Math.abs(diffX) < value &&
                                Math.abs(diffY) < value)
                            notifyTap();

                    }
                }
                break;
        }
        // The bottom view still gets every event, so its own touch handling keeps working
        // alongside tap detection.
        if (bottomView != null)
            bottomView.onTouchEvent(event);
        return true;
    }

    private void notifyTap() {
        if (touchListener != null)
            touchListener.onTap();
    }
}
