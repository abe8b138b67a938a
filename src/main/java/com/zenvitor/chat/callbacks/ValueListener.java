/*
 * Progress-style callback: onStart takes a total and onProgress takes an index;
 * ChatHost.getErrorNotifier returns it.
 */
package com.zenvitor.chat.callbacks;

public interface ValueListener {

	void onStart(int total);

	void onProgress(int index);
}
