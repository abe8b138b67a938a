/*
 * Playback state listener that is also told, as a boolean, whether it is ready.
 */
package com.zenvitor.android.common.text.translation;

import com.zenvitor.android.common.audio.PlaybackStateListener;

public interface ReadyListener extends PlaybackStateListener {
	void onReady(boolean ready);
}
