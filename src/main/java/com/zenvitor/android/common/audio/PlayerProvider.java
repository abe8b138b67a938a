/*
 * Supplies a Player instance to code that needs playback.
 */
package com.zenvitor.android.common.audio;

public interface PlayerProvider {
	Player getPlayer();
}
