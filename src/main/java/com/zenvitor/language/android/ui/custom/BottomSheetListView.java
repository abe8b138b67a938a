/*
 * ListView that takes every touch for itself and, when isAtListEdge holds, asks its parent not to
 * intercept, so the list rather than the parent scrolls.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class BottomSheetListView extends ListView{
    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //stop parent of scrolling view from doing same
        if (isAtListEdge(this))
            getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(ev);
    }

    public boolean isAtListEdge(AbsListView absListView) {
        // Returns true when the list has children and is not resting at its very top, meaning
        // position 0 with its first child's top at 0; atBottom can only be true when notAtTop
        // already is.
        boolean result = false;

        if (absListView != null) {
            if (absListView.getChildCount() > 0) {

                boolean notAtTop = !(absListView.getFirstVisiblePosition() == 0

                        && absListView.getChildAt(0).getTop() == 0);

                boolean atBottom = notAtTop

                        && getLastVisiblePosition() == absListView.getChildCount();

                result = notAtTop || atBottom;
            }
        }

        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev){
        // Returning true routes every touch to this view's onTouchEvent, so child views get none.
        return true;
    }
}
