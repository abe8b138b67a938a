/*
 * Receives playback position and duration; AudioPlayer forwards each progress update here.
 */
package com.zenvitor.android.common.audio;

public interface ProgressCallback {
	void onProgress(int position, int duration);
}
