/*
 * Base class for the views in a zoomable preview pager that each show one file. The constructor
 * builds the view through the subclass's createView and tags it with the controller. Subclasses
 * then fill it in setModel and report loading through setBusy to an optional PreviewListener.
 */
package com.zenvitor.language.android.controllers.preview;

import android.content.Context;
import android.view.View;

import com.zenvitor.android.common.help_classes.SwipeTouchListener.SwipeCallback;
import com.zenvitor.android.common.ui.controls.ControlViewZoomedPager.ZoomableView;
import com.zenvitor.language.android.chatitem.FileHolder;

public abstract class PreviewController<T extends FileHolder> implements ZoomableView {

	/**
	 * onBusyChanged returns a boolean that setBusy passes back to the subclass.
	 */
	public interface PreviewListener {
		void onPreviewClicked(PreviewController controller);
		boolean onBusyChanged(boolean isLoading);
	}

	protected final Context context;
	protected final View view;
	protected T model;
	protected SwipeCallback zoomListener;
	protected boolean busy;
	protected boolean autoFit;

	protected PreviewListener callback;

	public PreviewController(Context context) {
		this.context = context;
		// createView runs before any subclass field initializers, so the subclass must not depend
		// on them inside createView.
		view = createView(context);
		// The tag lets code that holds only the view get back to its controller.
		view.setTag(this);
	}

	public void setZoomListener(SwipeCallback zoomListener) {
		this.zoomListener = zoomListener;
	}

	public void setModel(T model) {
		this.model = model;
	}

	public View getView() {
		return view;
	}

	/**
	 * Returns the listener's answer, or false when no listener is set.
	 */
	protected boolean setBusy(boolean busy) {
		this.busy = busy;
		if (callback != null)
			return callback.onBusyChanged(busy);
		return false;
	}

	abstract View createView(Context context);
}
