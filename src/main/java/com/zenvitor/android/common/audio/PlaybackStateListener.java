/*
 * Callback receiving each new PlaybackState value.
 */
package com.zenvitor.android.common.audio;

public interface PlaybackStateListener {
	void onPlaybackStateChanged(PlaybackState state);
}
