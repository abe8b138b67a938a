/*
 * Playback contract, implemented by AudioPlayer: play a path with callbacks, stop, release.
 */
package com.zenvitor.android.common.audio;

public interface Player {
	void stop();
	void play(String mediaPath, AudioPlayer.PlaybackCallback callback, ProgressCallback progressCallback);
	void release();
}
