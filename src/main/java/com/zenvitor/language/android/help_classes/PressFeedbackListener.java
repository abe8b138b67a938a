/*
 * Reports a touched or normal visual state for one view to a TouchListener callback, with an
 * optional PressGuard that can veto each gesture. Ordinary taps pass through to the view's own
 * handling. A gesture that moved and was held at least 300 ms becomes a click on release inside
 * the view, which reaches onClick and hands the view to callback.setTarget.
 */
package com.zenvitor.language.android.help_classes;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.zenvitor.android.common.help_classes.ViewUtils;

public class PressFeedbackListener implements View.OnClickListener, View.OnTouchListener {

	private TouchListener.TouchState visualState;
	private PressGuard pressGuard;
	private TouchListener callback;
	private View view;
	private boolean pendingClick;
	private long pressTime;
	private boolean pressed;

	public PressFeedbackListener(View view, TouchListener callback) {
		visualState = TouchListener.TouchState.NORMAL;
		this.view = view;
		this.callback = callback;
		this.view.setOnTouchListener(this);
		this.view.setOnClickListener(this);
	}

	public PressFeedbackListener setPressGuard(PressGuard pressGuard) {
		this.pressGuard = pressGuard;
		return this;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// pressed is decided once per gesture at ACTION_DOWN; when the guard refuses, every event
		// of that gesture is consumed with no state change.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressed = true;
			if (pressGuard != null)
				pressed = pressGuard.allowPress();
		}

		if (!pressed)
			return true;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setVisualState(TouchListener.TouchState.TOUCHED);
				pressTime = System.currentTimeMillis();
				pendingClick = false;
				break;
			case MotionEvent.ACTION_UP:
				setVisualState(TouchListener.TouchState.NORMAL);
				// The manual click needs a preceding move and at least 300 ms since the press; a
				// synthetic ACTION_CANCEL first clears the view's own pressed handling before
				// performClick.
				if (pendingClick && System.currentTimeMillis() - pressTime >= 300L) {
					pendingClick = false;
					pressTime = 0;
					Rect bmpRect = ViewUtils.getViewBounds(v);
					boolean insideBitmap = event.getRawX() >= bmpRect.left
							&& event.getRawY() >= bmpRect.top
							&& event.getRawX() <= bmpRect.right
							&& event.getRawY() <= bmpRect.bottom;
					if (insideBitmap) {
						MotionEvent cancel = MotionEvent.obtain(event);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						v.onTouchEvent(cancel);
						cancel.recycle();
						v.performClick();
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				Rect bmpRect = ViewUtils.getViewBounds(v);
				boolean insideBitmap = event.getRawX() >= bmpRect.left
						&& event.getRawY() >= bmpRect.top
						&& event.getRawX() <= bmpRect.right
						&& event.getRawY() <= bmpRect.bottom;
				if (insideBitmap)
					setVisualState(TouchListener.TouchState.TOUCHED);
				else
					setVisualState(TouchListener.TouchState.NORMAL);

				pendingClick = true;
				// Move events are forwarded so the view's own touch handling keeps tracking the
				// gesture.
				return v.onTouchEvent(event);
			case MotionEvent.ACTION_CANCEL:
				setVisualState(TouchListener.TouchState.NORMAL);
				return false;
		}
		return false;
	}

	private void setVisualState(TouchListener.TouchState state) {
		// The callback hears only changes, so repeated moves inside the bounds do not resend
		// TOUCHED.
		if (visualState != state) {
			visualState = state;
			callback.setState(visualState);
		}
	}

	@Override
	public void onClick(View v) {
		callback.setTarget(v);
	}

	public interface PressGuard {
		boolean allowPress();
	}
}
