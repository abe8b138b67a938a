/*
 * Playback states for listeners: none, playing, paused or stopped.
 */
package com.zenvitor.android.common.audio;

public enum PlaybackState {
	NONE,
	PLAYING,
	PAUSED,
	STOPPED
}
