/*
 * CoordinatorLayout behavior that slides a floating action button off the bottom edge while the
 * content scrolls forward, and back into place when it scrolls back. onStartNestedScroll accepts
 * only vertical nested scrolls. onNestedScroll passes each scroll step to animateOnScroll, which
 * starts a linear translation animation.
 */
package com.zenvitor.language.android.help_classes;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class FabFloatOnScroll extends FloatingActionButton.Behavior {

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		animateOnScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
		return isVerticalScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
	}

	public FabFloatOnScroll() {
	}

	/**
	 * Used when the behavior is inflated from a layout attribute; the no-argument constructor is
	 * for code.
	 */
	public FabFloatOnScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void animateOnScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
		// Only the consumed vertical distance counts: a positive value hides the button, a
		// negative one shows it, and zero leaves it as it is. For example, a 56 px button with a
		// 16 px bottom margin moves down by 72 px.
		if (dyConsumed > 0) {
			// The cast needs the button to be a direct child of a CoordinatorLayout.
			CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
			int bottomMargin = lp.bottomMargin;
			child.animate().translationY(child.getHeight() + bottomMargin).setInterpolator(new LinearInterpolator()).start();
		} else if (dyConsumed < 0) {
			child.animate().translationY(0).setInterpolator(new LinearInterpolator()).start();
		}
	}

	public boolean isVerticalScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int nestedScrollAxes) {
		// Uses equality, not a bit test, so a mask that holds both axes is refused.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
	}

}
