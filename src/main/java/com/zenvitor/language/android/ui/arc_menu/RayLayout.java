package com.zenvitor.language.android.ui.arc_menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;

/**
 * Places its children in one row. Collapsed, every child sits at the start of the row (under the
 * menu's control button); expanded, they are spread out side by side. switchState toggles between
 * the two, animated or at once.
 */
public class RayLayout extends ViewGroup {
    private static final int ANIMATION_DURATION = 300;

    private final int childGap;
    private final int leftHolderWidth;
    private boolean expanded;

    public RayLayout(Context context) {
        this(context, null);
    }

    public RayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        childGap = (int) (10 * density);
        leftHolderWidth = (int) (48 * density);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = leftHolderWidth;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(unspecified, unspecified);
            width += child.getMeasuredWidth() + childGap;
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private int expandedLeft(int index) {
        int left = leftHolderWidth;
        for (int i = 0; i < index; i++)
            left += getChildAt(i).getMeasuredWidth() + childGap;
        return left;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = expanded ? expandedLeft(i) : 0;
            int top = (height - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /**
     * With showAnimation each child slides (and turns) to its place in the other state and the
     * layout settles when the last one ends; without it the layout changes at once.
     */
    public void switchState(boolean showAnimation) {
        if (showAnimation) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++)
                bindChildAnimation(getChildAt(i), i, childCount);
        }
        expanded = !expanded;
        if (!showAnimation)
            requestLayout();
        invalidate();
    }

    private void bindChildAnimation(View child, int index, int childCount) {
        int targetLeft = expanded ? 0 : expandedLeft(index);
        Animation animation = new RotateTranslateAnimation(0, targetLeft - child.getLeft(), 0, 0, 0, 720);
        animation.setDuration(ANIMATION_DURATION);
        animation.setStartOffset((expanded ? childCount - 1 - index : index) * 20L);
        animation.setFillAfter(true);
        animation.setInterpolator(new OvershootInterpolator(1.5f));
        if (index == (expanded ? 0 : childCount - 1)) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < getChildCount(); i++)
                                getChildAt(i).clearAnimation();
                            requestLayout();
                        }
                    }, 0);
                }
            });
        }
        child.setAnimation(animation);
    }
}
