package com.zenvitor.language.android.ui.arc_menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;

/**
 * Places its children on an arc around its centre, from fromDegrees to toDegrees (0 is to the
 * right, angles grow clockwise). Collapsed, every child sits at the centre; expanded, they sit on
 * the arc. setExpanded toggles between the two, animated or at once.
 */
public class ArcLayout extends ViewGroup {
    private static final int ANIMATION_DURATION = 300;

    private int childSize;
    private final int childPadding;
    private final int layoutPadding;
    private final int minRadius;

    private float fromDegrees = 0f;
    private float toDegrees = 180f;

    private int radius;
    private boolean expanded;

    public ArcLayout(Context context) {
        this(context, null);
    }

    public ArcLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        childPadding = (int) (5 * density);
        layoutPadding = (int) (10 * density);
        minRadius = (int) (100 * density);
        childSize = (int) (40 * density);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public int getChildSize() {
        return childSize;
    }

    public void setChildSize(int size) {
        if (childSize == size || size < 0)
            return;
        childSize = size;
        requestLayout();
    }

    public void setArc(float fromDegrees, float toDegrees) {
        if (this.fromDegrees == fromDegrees && this.toDegrees == toDegrees)
            return;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        requestLayout();
    }

    /**
     * The radius grows with the number of children so that neighbours on the arc do not overlap,
     * but is never below minRadius.
     */
    private int computeRadius(float arcDegrees, int childCount) {
        if (childCount < 2)
            return minRadius;
        float perDegrees = arcDegrees / (childCount - 1);
        float perHalfRadians = (float) Math.toRadians(perDegrees / 2);
        float perSize = childSize + childPadding;
        int r = perHalfRadians == 0 ? minRadius : (int) ((perSize / 2) / Math.sin(perHalfRadians));
        return Math.max(r, minRadius);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        radius = computeRadius(Math.abs(toDegrees - fromDegrees), getChildCount());
        int size = radius * 2 + childSize + childPadding + layoutPadding * 2;
        setMeasuredDimension(size, size);

        int childSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(childSpec, childSpec);
    }

    /**
     * Frame of child index on the arc at the given radius, around the layout centre.
     */
    private Rect computeChildFrame(int index, int childCount, int atRadius) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        float degrees;
        if (childCount < 2)
            degrees = (fromDegrees + toDegrees) / 2;
        else
            degrees = fromDegrees + index * (toDegrees - fromDegrees) / (childCount - 1);
        double radians = Math.toRadians(degrees);
        int x = centerX + (int) (atRadius * Math.cos(radians));
        int y = centerY + (int) (atRadius * Math.sin(radians));
        return new Rect(x - childSize / 2, y - childSize / 2, x + childSize / 2, y + childSize / 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int atRadius = expanded ? radius : 0;
        for (int i = 0; i < childCount; i++) {
            Rect frame = computeChildFrame(i, childCount, atRadius);
            getChildAt(i).layout(frame.left, frame.top, frame.right, frame.bottom);
        }
    }

    /**
     * Toggles between collapsed and expanded. With showAnimation each child moves (and turns)
     * from its place to the other state's place, and the layout settles when the last one ends;
     * without it the layout changes at once.
     */
    public void setExpanded(boolean showAnimation) {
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

    private void bindChildAnimation(final View child, final int index, final int childCount) {
        Rect target = computeChildFrame(index, childCount, expanded ? 0 : radius);
        float toX = target.left - child.getLeft();
        float toY = target.top - child.getTop();
        // Later children start a little later when expanding and earlier when collapsing.
        long offset = (long) (index * ANIMATION_DURATION * 0.1f / Math.max(1, childCount));
        long startOffset = expanded ? (childCount - 1 - index) * 20L : index * 20L;

        Animation animation = new RotateTranslateAnimation(0, toX, 0, toY, 0, 720);
        animation.setDuration(ANIMATION_DURATION + offset);
        animation.setStartOffset(startOffset);
        animation.setFillAfter(true);
        animation.setInterpolator(expanded ? new AccelerateInterpolator() : new OvershootInterpolator(1.5f));

        final boolean isLast = expanded ? index == 0 : index == childCount - 1;
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                if (isLast) {
                    // Posted so the layout changes after this callback has returned.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onAllAnimationsEnd();
                        }
                    }, 0);
                }
            }
        });
        child.setAnimation(animation);
    }

    private void onAllAnimationsEnd() {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).clearAnimation();
        requestLayout();
    }
}
