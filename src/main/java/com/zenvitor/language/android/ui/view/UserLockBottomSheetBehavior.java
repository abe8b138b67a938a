/*
 * Keeps a bottom sheet from being dragged by the user: the overridden touch and nested-scroll
 * hooks consume nothing and start nothing, while state changes made in code still go through the
 * base behavior.
 */
package com.zenvitor.language.android.ui.view;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** {@link BottomSheetBehavior} that ignores touches and nested scrolls, so the user can't drag the sheet */
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {
    public UserLockBottomSheetBehavior() {
    }

    /**
     * CoordinatorLayout uses this (Context, AttributeSet) constructor when the behavior is named
     * in a layout attribute.
     */
    public UserLockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }//UserLockBottomSheetBehavior

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        //not used
    }//onNestedPreScroll

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        // Declining the nested scroll means the coordinator sends this behavior no further
        // nested-scroll calls for that gesture.
        return false;
    }//onStartNestedScroll

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        //not used
    }//onStopNestedScroll

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, float velocityX, float velocityY) {
        return false;
    }//onNestedPreFling

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Never intercepting leaves touch events to the sheet's children instead of starting a
        // drag.
        return false;
    }//onInterceptTouchEvent

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }//onTouchEvent

}//UserLockBottomSheetBehavior
