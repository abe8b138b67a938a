package com.zenvitor.android.common.help_classes;

/**
 * A time stamp in milliseconds with a timeout: it is expired once more than the timeout has passed
 * since the stored time. It starts at 0, so it is expired until a time is set.
 */
public class inputPanel {
	private volatile long time;
	private volatile long timeout;

	public inputPanel(long timeout) {
		this.timeout = timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long get() {
		return time;
	}

	public void set(long time) {
		this.time = time;
	}

	public boolean isExpired() {
		return System.currentTimeMillis() - time > timeout;
	}
}
