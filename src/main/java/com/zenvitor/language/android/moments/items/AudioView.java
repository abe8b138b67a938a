/*
 * View side of audio moments, receiving playback progress (percentage first, then milliseconds)
 * and state.
 */
package com.zenvitor.language.android.moments.items;

import com.zenvitor.android.common.audio.PlaybackState;

public interface AudioView extends MomentView {
    void updateProgress(int evt, int position);
    void setPlayState(PlaybackState evt);
}
