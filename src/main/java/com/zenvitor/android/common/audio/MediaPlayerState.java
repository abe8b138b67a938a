/*
 * Media player lifecycle states; AudioPlayer stops playback only from Started or Paused.
 */
package com.zenvitor.android.common.audio;

public enum MediaPlayerState {
	Idle,
	Prepared,
	Started,
	Paused,
	Stopped
}
