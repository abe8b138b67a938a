/*
 * View helpers for finding a view by id from any view in a hierarchy and for fading a view out.
 */
package com.zenvitor.language.android.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class HudUtils {
	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View parent, int id) {
		T res = (T)parent.getRootView().findViewById(id);
		if (res == null) {
			Context ctx = parent.getContext();
			if (ctx instanceof Activity)
				res = (T)((Activity)ctx).getWindow().getDecorView().findViewById(id);
		}
		return res;
	}
	
	public static void fadeOut(View v) {
		fadeOutWithDuration(v, 300);
	}
	public static void fadeOutWithDuration(View v, int duration) {
		animateAlpha(v, View.GONE, duration, 1.0F, 0.0F, 0);
	}
	
	/**
	 * Visibility is set first, so a fading view is already GONE while its alpha animation from 1
	 * to 0 runs (300 ms by default). A null view is ignored.
	 */
	private static void animateAlpha(View v, int visibility, int duration, float fromA, float toA, int startOffset) {
		if (v == null)
			return;
		
		v.setVisibility(visibility);
		AlphaAnimation animAlpha = new AlphaAnimation(fromA, toA);
		animAlpha.setDuration(duration);
		animAlpha.setStartOffset(startOffset);
		v.startAnimation(animAlpha);
	}

}
