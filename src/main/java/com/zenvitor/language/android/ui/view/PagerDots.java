/*
 * Draws a row of page indicator dots into a given LinearLayout, one ImageView per page, each
 * showing a complete or incomplete drawable based on its entry in the states list. setup must run
 * before select or updateDot because it builds the dot array. With more than six pages no dots are
 * built, and enabled is cleared so both methods return early.
 */
package com.zenvitor.language.android.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.ProgramAccess;

import java.util.List;

public class PagerDots {
	private Context context;
	private final LinearLayout container;
	private ImageView[] dots;
	private int count;
	private List<Integer> states;
	private int dotSize;
	/**
	 * Cleared by setup when the page count is above six; it guards select and updateDot, which
	 * would otherwise touch an array that was never created.
	 */
	private boolean enabled = true;

	PagerDots(Context context, LinearLayout container) {
		this.context = context;
		this.container = container;
		
		Resources res = context.getResources();
		float dotSizeInDP = res.getDimension(R.dimen.pager_dot_size); 
		
		dotSize = (int) dotSizeInDP;
	}
	
	/**
	 * Clears the selected flag on every dot and then sets it on the one at position, so one dot
	 * ends up selected.
	 */
	void select(int position) {
		if(!enabled)
			return;
		for(int i = 0; i < count; i++)
			dots[i].setSelected(false);
		dots[position].setSelected(true);
	}
	
	/**
	 * Writes the new state into the shared states list as well as into the image; an index past
	 * the end of the dot array is ignored.
	 */
	void updateDot(int viewIndex, int complete) {
		if(!enabled)
			return;
		if(viewIndex >= dots.length)
			return;
		
		ImageView imageView = dots[viewIndex];
		states.set(viewIndex, complete);
		
		imageView.setImageResource(dotDrawable(complete));
		imageView.invalidate();
	}
	
	void setup(int count, List<Integer> states) {
		this.count = count;
		this.states = states;
		
		// Dots are only shown for up to six pages
		if(this.count <= 6) {
			dots = new ImageView[this.count];
			
			for(int i = 0; i < count; i++) {
				ImageView imageView = dots[i] = new ImageView(context);
				imageView.setWillNotDraw(false);
				
				int drawableId = dotDrawable(this.states.get(i));
				imageView.setImageDrawable(ContextCompat.getDrawable(ProgramAccess.getContext(), drawableId));
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
				params.setMargins(10, 0, 10, 0);
				
				container.addView(imageView, params);
			}
			
			// The first page starts selected; a count of zero leaves an empty array with nothing
			// selected.
			if(dots.length > 0)
				dots[0].setSelected(true);
		}
		else 
			enabled = false;
	}
	
	/**
	 * Only a state of exactly 1 counts as complete; 0, 2 or any other value gets the incomplete
	 * drawable.
	 */
	private int dotDrawable(int complete) {
		return (complete == 1) ? R.drawable.phrase_complete_selector: R.drawable.phrase_in_complete_selector;
	}
}
