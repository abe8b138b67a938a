/*
 * ScrollView whose scrolling can be switched off with setScrollingEnabled. When disabled it
 * refuses the ACTION_DOWN that starts each gesture, both when intercepting and when handling it,
 * so the rest of that gesture is never scrolled while touches still reach the children.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ControlLockedScrollView extends ScrollView {

    private boolean scrollingEnabled = true;

    public ControlLockedScrollView(Context context) {
        super(context);
    }

    public ControlLockedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlLockedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enable) {
        scrollingEnabled = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Disabled, this returns false, so the view does not become the touch target and
                // gets no later events of that gesture; other actions fall through to default
                // handling.
                if (scrollingEnabled)
                    return super.onTouchEvent(ev);
                return scrollingEnabled;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Not intercepting the down leaves it with the child under the finger, so taps on
                // children keep working while scrolling is off.
                if (scrollingEnabled)
                    return super.onInterceptTouchEvent(ev);
                return scrollingEnabled;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
