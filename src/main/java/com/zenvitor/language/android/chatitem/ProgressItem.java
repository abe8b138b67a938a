/*
 * A chat view told of progress as a percent and duration, and of playback state changes.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.audio.PlaybackState;

public interface ProgressItem extends ChatBase {

    void onProgress(int percent, int duration);

    void setPlaybackState(PlaybackState state);

}
