/*
 * Extends RecyclerView with list-style helpers: selection by scrolling the layout manager, and
 * first and last visible adapter positions. Both position lookups walk the layout manager's
 * children through findVisibleChild, one from the front and one from the back, and map the child
 * found to its adapter position.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class AdvancedRecyclerView extends RecyclerView {
	
	/**
	 * suppress, unsuppress and isSuppressed only set and read this flag; nothing else in this
	 * class consults it.
	 */
	private boolean suppressed;
	
	public AdvancedRecyclerView(Context context) {
		 super(context);
	 }
	
	public AdvancedRecyclerView(Context context,
            AttributeSet attrs) {
      super(context, attrs);
    }

    public AdvancedRecyclerView(Context context,
            AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }
	
	public void suppress(){
		suppressed = true;
	}
	
	public void unsuppress(){
		suppressed = false;
	}
	
	public boolean isSuppressed() {
		return suppressed;
	}
	
	/**
	 * Does nothing when no layout manager is attached.
	 */
	public void setSelection(int position){
		LayoutManager lm = getLayoutManager();
		if (lm != null){
			lm.scrollToPosition(position);
		}
		
	}
	
	/**
	 * Applies only when the layout manager is a LinearLayoutManager or a subclass of it; other
	 * managers ignore the call.
	 */
	public void setSelection(int position, int offset){
		LayoutManager lm = getLayoutManager();
		if (lm instanceof LinearLayoutManager){
			((LinearLayoutManager)lm).scrollToPositionWithOffset(position, offset);
		}
	}
	
	public int getFirstVisiblePosition(){
		return findFirstVisiblePosition(this);
	}

	public int getLastVisiblePosition(){
		return findLastVisiblePosition(this);
	}


	/**
	 * Passes completelyVisible as false, so the first child whose decorated bounds overlap the
	 * padded viewport counts even if it is partly cut off; returns NO_POSITION when no child does.
	 */
	public static int findFirstVisiblePosition(RecyclerView recyclerView)
	{
		LayoutManager layoutManager =  recyclerView.getLayoutManager();
		View child = findVisibleChild(layoutManager, 0, layoutManager.getChildCount(), false, true);
		return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
	}

	public static int findLastVisiblePosition(RecyclerView recyclerView)
	{
		LayoutManager layoutManager =  recyclerView.getLayoutManager();
		// Scans from the last child down to index 0, since toIndex -1 is exclusive; with no
		// children, fromIndex equals toIndex and the loop is skipped.
		View child = findVisibleChild(layoutManager, layoutManager.getChildCount() - 1, -1, false, true);
		return child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;
	}

	static View findVisibleChild(LayoutManager layoutManager, int fromIndex, int toIndex, boolean completelyVisible,
								 boolean acceptPartiallyVisible)
	{
		OrientationHelper helper;
		if (layoutManager.canScrollVertically())
		{
			helper = OrientationHelper.createVerticalHelper(layoutManager);
		}
		else
		{
			helper = OrientationHelper.createHorizontalHelper(layoutManager);
		}

		final int start = helper.getStartAfterPadding();
		final int end = helper.getEndAfterPadding();
		// toIndex is exclusive in both directions, so the scan stops just before it.
		final int next = toIndex > fromIndex ? 1 : -1;
		View partiallyVisible = null;
		for (int i = fromIndex; i != toIndex; i += next)
		{
			final View child = layoutManager.getChildAt(i);
			final int childStart = helper.getDecoratedStart(child);
			final int childEnd = helper.getDecoratedEnd(child);
			// Overlap test against the padded range: with start 10 and end 500, a child spanning
			// 480 to 600 overlaps, while one ending exactly at 10 does not.
			if (childStart < end && childEnd > start)
			{
				// When full visibility is required, a partly visible child is kept as a fallback
				// only if acceptPartiallyVisible is set and none was kept earlier, so the first
				// one in scan order wins.
				if (completelyVisible)
				{
					if (childStart >= start && childEnd <= end)
					{
						return child;
					}
					else if (acceptPartiallyVisible && partiallyVisible == null)
					{
						partiallyVisible = child;
					}
				}
				else
				{
					return child;
				}
			}
		}
		return partiallyVisible;
	}

}
