/*
 * Keeps one process-wide HolderCallback behind a soft reference; each setCallback call replaces
 * it.
 */
package com.zenvitor.language.android.servers.web.notify;

import java.lang.ref.SoftReference;

public class SoftCallbackHolder {
	public interface HolderCallback {
	}

	/**
	 * Starts as an empty reference rather than null.
	 */
	private static volatile SoftReference<HolderCallback> callbackRef = new SoftReference<HolderCallback>(null);
	public static void setCallback(HolderCallback callback) {
		callbackRef = new SoftReference<HolderCallback>(callback);
	}
}
