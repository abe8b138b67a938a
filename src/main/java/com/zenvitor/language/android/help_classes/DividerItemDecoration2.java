/*
 * Draws a drawable line between RecyclerView items laid out in one direction and reserves room for
 * it. getItemOffsets adds a strip after every item, plus a left strip on the first attached child
 * when edges are on. onDraw paints the divider inside that strip, following each child's
 * translation. The drawable comes from the theme's listDivider unless setDivider or setDrawable
 * replaces it.
 */
package com.zenvitor.language.android.help_classes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    private static final int[] attrs = new int[]{
            android.R.attr.listDivider
    };
    /**
     * Reused for every child, so the draw passes allocate no Rect per child.
     */
    private final Rect bounds;
    private Drawable divider;
    private int orientation;
    private boolean drawEdges;
    /**
     * Index into the currently attached children, not an adapter position, where vertical drawing
     * starts; the horizontal path always starts at 0.
     */
    private int startPosition;

    public DividerItemDecoration2(Context context, int orientation) {
        bounds = new Rect();
        // When the theme defines no listDivider the drawable is null until setDivider is called.
        TypedArray ta = context.obtainStyledAttributes(attrs);
        divider = ta.getDrawable(0);
        ta.recycle();
        setOrientation(orientation);
    }

    /**
     * Affects only the horizontal path: it adds a left strip at x = 0 and widens the first child's
     * left offset to match.
     */
    public void setDrawEdges(boolean drawEdges) {
        this.drawEdges = drawEdges;
    }

    public DividerItemDecoration2 setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    public void setDivider(Drawable divider) {
        if (divider == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        this.divider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State s) {
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @SuppressLint("NewApi")
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;
        // With clipToPadding on, dividers span the padded width and the canvas is clipped to the
        // padded area, so dividers of partly scrolled items stay out of the padding; otherwise
        // they span the full width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        // The loop stops before the last attached child, so the last visible item gets no divider
        // even though getItemOffsets still reserves its strip.
        for (int i = startPosition; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            // The divider sits at the bottom of the decorated bounds, inside the reserved strip:
            // with bounds.bottom 100, translationY 0 and intrinsic height 2 it covers y 98 to 100.
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            final int right = bounds.right + Math.round(ViewCompat.getTranslationX(child));
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
            if(drawEdges) {
                divider.setBounds(0, top, divider.getIntrinsicWidth(), bottom);
                divider.draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else if(drawEdges) {
            // The check compares against the view at child index 0, not adapter position 0, so the
            // extra left strip follows whichever view is attached first.
            if(parent.getChildAt(0).equals(view))
                outRect.set(divider.getIntrinsicWidth(), 0, divider.getIntrinsicWidth(), 0);
            else
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    // The names the feed screens use.
    public void setDrawable(Drawable divider) {
        setDivider(divider);
    }

    public DividerItemDecoration2 setStartOffset(int startPosition) {
        return setStartPosition(startPosition);
    }
}
