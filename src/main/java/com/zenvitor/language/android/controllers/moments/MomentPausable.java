package com.zenvitor.language.android.controllers.moments;

/**
 * Adds a pause-playback call to a moment item.
 */
public interface MomentPausable extends MomentItem {
    void pausePlayback();

}
