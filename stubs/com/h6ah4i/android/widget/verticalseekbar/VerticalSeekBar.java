// Stand-in for com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar (Maven Central serves it
// only for androidx): a seek bar drawn and dragged vertically, maximum at the top.
package com.h6ah4i.android.widget.verticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.SeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (listener != null)
					listener.onStartTrackingTouch(this);
				// fall through: the touch point sets the progress
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				int height = getHeight() - getPaddingTop() - getPaddingBottom();
				if (height <= 0)
					return true;
				float fraction = 1f - (event.getY() - getPaddingTop()) / height;
				fraction = Math.max(0f, Math.min(1f, fraction));
				setProgressFromUser(Math.round(fraction * getMax()));
				if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
					listener.onStopTrackingTouch(this);
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (listener != null)
					listener.onStopTrackingTouch(this);
				return true;
		}
		return false;
	}

	/** setProgress would report fromUser false, so the listener hears this change from here. */
	private void setProgressFromUser(int progress) {
		if (progress == getProgress())
			return;
		super.setOnSeekBarChangeListener(null);
		setProgress(progress);
		super.setOnSeekBarChangeListener(listener);
		invalidate();
		if (listener != null)
			listener.onProgressChanged(this, getProgress(), true);
	}
}
