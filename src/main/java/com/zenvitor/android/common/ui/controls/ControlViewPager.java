/*
 * A ViewPager whose paging gestures are gated by swipeEnabled. After the base class handles a size
 * change, it passes the new width and height to an optional SizeListener.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlViewPager extends ViewPager {
    private boolean swipeEnabled = true;
    public SizeListener sizeListener;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public ControlViewPager(Context context) {
        this(context, null);
    }

    public ControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(SizeListener listener) {
        this.sizeListener = listener;
    }

    public void setScrollState(int state) {
        scrollState = state;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With swipes off, the pager neither intercepts nor consumes touches, so they stay with
        // the page's children.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (sizeListener != null)
            sizeListener.onSizeChanged(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // An exception thrown by the base touch handling is swallowed and the event is counted
            // as consumed.
            return swipeEnabled && super.onTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    public interface SizeListener {
        void onSizeChanged(int w, int h);
    }
}
