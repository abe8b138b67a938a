/*
 * Sets the bottom padding of a scrolling view that sits under an AppBarLayout to the part of the
 * bar still shown on screen, so the view's last rows can still be reached while the bar slides.
 * The bar is stored on the first onDependentViewChanged call. Until then, onStartNestedScroll and
 * onMeasureChild skip their padding and layout work. keepLayoutDuringAnimation posts a runnable on
 * each animation frame that requests layout until both views' tops stop moving. The animating flag
 * lets only one such loop run at a time.
 */
package com.zenvitor.language.android.ui.fragments.view_pager;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {
    public FixScrollingFooterBehavior() {
        super();
    }

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until the first onDependentViewChanged call. Both onMeasureChild and
     * onStartNestedScroll check for null before using it.
     */
    private AppBarLayout appBarLayout;

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        if (appBarLayout != null)
            keepLayoutDuringAnimation(child, appBarLayout);

        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        if (this.appBarLayout != null) {
            int height = getHeaderBottom(this.appBarLayout);
            // Padding is set only when it differs, so a measure pass with an unchanged bar does
            // not reset the padding.
            if (height != child.getPaddingBottom()) {
                child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), height);
            }
        }
        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Only the first dependency is stored. Later calls reuse it even if a different view is
        // passed in.
        if (this.appBarLayout == null)
            this.appBarLayout = (AppBarLayout) dependency;

        boolean result = super.onDependentViewChanged(parent, child, dependency);
        int height = getHeaderBottom(this.appBarLayout);
        // shrink is true whenever the padding differs, whether the bar grew or shrank.
        boolean shrink = height != child.getPaddingBottom();
        if (shrink) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), height);
            child.requestLayout();
        }
        keepLayoutDuringAnimation(child, dependency);
        // Returning true tells CoordinatorLayout the child changed, either from the new padding or
        // from the base behavior's own offset.
        return shrink || result;
    }

    private int getHeaderBottom(AppBarLayout abl) {
        // Gives the scroll range plus the bar's top offset. With a range of 200: top 0 gives 200,
        // top -120 gives 80, and top -200 (fully collapsed) gives 0.
        return abl.getTotalScrollRange() + abl.getTop();
    }

    /**
     * Shared by every call. It is set when a frame loop starts and cleared only when that loop
     * ends, so calls made meanwhile return at once.
     */
    private boolean animating = false;

    private void keepLayoutDuringAnimation(final View child, final View dependency) {
        //Force the child layout to keep up with the app bar while it moves.
        if (animating)
            return;

        // The starting tops seed the runnable, so the first frame compares against the positions
        // at the moment of the call.
        final int childTop = child.getTop();
        final int dependencyTop = dependency.getTop();
        animating = true;
        child.postOnAnimation(new Runnable() {
            private int lastChildTop = childTop;
            private int lastDependencyTop = dependencyTop;
            private int stableFrames;

            @Override
            public void run() {
                int newChildTop = child.getTop();
                int newDependencyTop = dependency.getTop();
                boolean changed = false;
                // Any move of either view resets the stable count, so the loop keeps running for
                // as long as the bar animates.
                if (newChildTop != lastChildTop) {
                    lastChildTop = newChildTop;
                    stableFrames = 0;
                    changed = true;
                }
                if (newDependencyTop != lastDependencyTop) {
                    lastDependencyTop = newDependencyTop;
                    stableFrames = 0;
                    changed = true;
                }

                if (!changed) stableFrames++;

                // The loop ends once the count passes 5, which means six frames in a row with both
                // tops unchanged. The last frame still requests layout before clearing the flag.
                if (stableFrames <= 5) {
                    // keep going until the tops stay unchanged for more than 5 frames.
                    child.requestLayout();
                    child.postOnAnimation(this);
                } else {
                    child.requestLayout();
                    animating = false;
                }
            }
        });
    }
}
