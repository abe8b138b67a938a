package com.zenvitor.android.common.help_classes;

import android.os.SystemClock;
import android.view.View;

/**
 * Calls the listener when the view is clicked the given number of times within the time window,
 * measured from the first click of the series; the series then starts over. Used to open hidden
 * settings. It takes over the view's click listener.
 */
public class RepeatClickHelper implements View.OnClickListener {

	public interface RepeatClickListener {
		void onRepeatClick(View view);
	}

	private final RepeatClickListener listener;
	private final long windowMillis;
	private final int clicksNeeded;
	private long firstClickAt;
	private int clicks;

	public RepeatClickHelper(View view, RepeatClickListener listener, long windowMillis, int clicksNeeded) {
		this.listener = listener;
		this.windowMillis = windowMillis;
		this.clicksNeeded = clicksNeeded;
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		long now = SystemClock.elapsedRealtime();
		if (clicks == 0 || now - firstClickAt > windowMillis) {
			firstClickAt = now;
			clicks = 0;
		}
		clicks++;
		if (clicks >= clicksNeeded) {
			clicks = 0;
			if (listener != null)
				listener.onRepeatClick(view);
		}
	}
}
