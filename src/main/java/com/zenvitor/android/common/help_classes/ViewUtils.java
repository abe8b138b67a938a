package com.zenvitor.android.common.help_classes;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers: screen rectangles, sizes, enabling a view tree and detaching a view that is
 * reused in another container.
 */
public class ViewUtils {

	public static class ViewSize {
		private final int width;
		private final int height;

		public ViewSize(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}

	/**
	 * The view's rectangle in screen pixels, from getLocationOnScreen and its current size.
	 */
	public static Rect getViewRect(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
	}

	public static Rect getBounds(View view) {
		return getViewRect(view);
	}

	/** The screen rectangle moved up by offsetTop, e.g. the status bar height. */
	public static Rect getBounds(View view, int offsetTop) {
		Rect rect = getViewRect(view);
		rect.offset(0, -offsetTop);
		return rect;
	}

	public static Rect getViewBounds(View view) {
		return getViewRect(view);
	}

	public static Rect getRect(View view) {
		return getViewRect(view);
	}

	public static Rect getScreenRect(View view) {
		return getViewRect(view);
	}

	/**
	 * The laid-out size; a view not laid out yet is measured without limits first.
	 */
	public static ViewSize getViewSize(View view) {
		if (view.getWidth() > 0 && view.getHeight() > 0)
			return new ViewSize(view.getWidth(), view.getHeight());
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return new ViewSize(view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	/** Enables or disables the view and, for a group, every view inside it. A null view is ignored. */
	public static void setEnabled(View view, boolean enabled) {
		if (view == null)
			return;
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				setEnabled(group.getChildAt(i), enabled);
		}
	}

	public static void enableView(View view, boolean enabled) {
		setEnabled(view, enabled);
	}

	/** A null view is ignored. */
	public static void setVisibility(View view, int visibility) {
		if (view != null && view.getVisibility() != visibility)
			view.setVisibility(visibility);
	}

	/**
	 * Takes the view out of its parent so another container can hold it; a view without a parent
	 * stays as it is.
	 */
	public static void removeFromParent(View view) {
		if (view == null)
			return;
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}

	public static void detachFromParent(View view) {
		removeFromParent(view);
	}

	/** Readies a reused list view for a new container: detaches it from the old one. */
	public static void prepare(View view) {
		removeFromParent(view);
	}

	public static void setupListView(View view) {
		removeFromParent(view);
	}
}
