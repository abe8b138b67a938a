/*
 * ListView whose child layout pass can be switched off: while layoutBlocked is true,
 * layoutChildren skips the ListView layout, so children keep their current positions.
 */
package com.zenvitor.language.android.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BlockingListView extends ListView{
	
	private boolean layoutBlocked;
	
	/**
	 * Clearing the flag does not itself request a layout; it takes effect on the next layout pass
	 * the list runs.
	 */
	public void setLayoutBlocked(boolean layoutBlocked) {
		this.layoutBlocked = layoutBlocked;
	}
	
	public BlockingListView(Context context) {
		super(context);
	}
	
	public BlockingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BlockingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    protected void layoutChildren() {
		if (!layoutBlocked)
			super.layoutChildren();
	}
	
}
