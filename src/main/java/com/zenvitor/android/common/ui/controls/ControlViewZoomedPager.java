/*
 * A ViewPager that stops paging while the current page is zoomed, so pan and pinch gestures reach
 * the page instead. Pages are marked with their position through TaggedPagerAdapter.tagPage, and
 * getSelectedView finds the child whose mark equals the current item. getCurrentView then treats
 * that child's plain tag as a ZoomableView when it is one, and both touch handlers check that zoom
 * state before delegating to the base class.
 */
package com.zenvitor.android.common.ui.controls;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ControlViewZoomedPager extends ViewPager {
    public ControlViewZoomedPager(Context context) {
        this(context, null);
    }

    public ControlViewZoomedPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        ZoomableView view = getCurrentView();
        // Returning false keeps the pager from taking the gesture away from the zoomed page.
        if (view != null && view.isZoomed())
            return false;

        // Exceptions from the base handler are swallowed and the event is treated as intercepted.
        try {
            return super.onInterceptTouchEvent(event);
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        ZoomableView view = getCurrentView();
        if (view != null && view.isZoomed())
            return false;

        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Any exception during the lookup yields null, which the touch handlers treat as not zoomed.
     */
    public ZoomableView getCurrentView() {
        try {
            View selectedView = getSelectedView();
            if (selectedView != null) {
                Object tag = selectedView.getTag();
                if (tag instanceof ZoomableView)
                    return (ZoomableView) tag;
            }
        } catch (Exception e) {
        }

        return null;
    }

    public View getSelectedView() {
        // Scans only the attached children. A page never passed through tagPage is never found,
        // and null comes back when no child matches the current item.
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view != null) {
                // page position stored by TaggedPagerAdapter.tagPage
                Object tag = view.getTag(-100);
                if (tag != null) {
                    int position = (Integer) tag;
                    if (position == this.getCurrentItem())
                        return view;
                }
            }
        }

        return null;
    }

    public interface ZoomableView {
        boolean isZoomed();
    }

    public static abstract class TaggedPagerAdapter extends PagerAdapter {
        protected View tagPage(View view, int position) {
            // Stored as a keyed tag under -100, apart from the plain tag that getCurrentView
            // reads, so a page can carry both its position and a ZoomableView.
            view.setTag(-100, position);
            return view;
        }
    }
}
