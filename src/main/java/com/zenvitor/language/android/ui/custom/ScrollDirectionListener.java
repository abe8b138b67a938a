/*
 * Tracks the scroll direction of a RecyclerView by comparing the first visible position between
 * onScrolled calls, and hands the current first and last visible positions to the subclass after
 * each scroll event. Direction changes only when the first visible item changes, so small scrolls
 * within one item keep the previous direction.
 */
package com.zenvitor.language.android.ui.custom;

import android.support.v7.widget.RecyclerView;

public abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {
    private boolean scrollingUp;
    /**
     * Starts at 0, so scrollingUp stays false until the first visible position actually drops.
     */
    private int previousFirstPosition;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int currentFirstVisible = AdvancedRecyclerView.findFirstVisiblePosition(recyclerView);
        int currentLastVisible = AdvancedRecyclerView.findLastVisiblePosition(recyclerView);

        if (currentFirstVisible != -1) {
            if (previousFirstPosition > currentFirstVisible) {
                // We're moving up
                scrollingUp = true;
            } else if (previousFirstPosition < currentFirstVisible) {
                // We're moving down
                scrollingUp = false;
            }
            previousFirstPosition = currentFirstVisible;
        } else {
            // A -1 first position is treated as no visible item; direction is reset to down but
            // previousFirstPosition is kept.
            scrollingUp = false;
        }

        // Called on every scroll event, even when the positions are -1.
        onVisibleItemsChanged(recyclerView, currentFirstVisible, currentLastVisible);
    }


    public boolean isScrollingUp() {
        return scrollingUp;
    }

    protected abstract void onVisibleItemsChanged(RecyclerView recyclerView, int firstPosition, int lastPosition);
}
