/*
 * Reports whether the player identified by a PlayerTag is now playing.
 */
package com.zenvitor.android.common.audio;

public interface PlayerStateCallback {
    void onPlayerStateChanged(PlayerTag imageTag, boolean isPlaying);
}
