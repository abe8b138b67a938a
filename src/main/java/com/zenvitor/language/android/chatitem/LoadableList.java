/*
 * A chat item whose bound view reports progress, with play, stop and a PlaybackState query.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.audio.PlaybackState;

public interface LoadableList<T extends ProgressItem> extends ChatItem<T> {

    void play();

    void stop();

    PlaybackState getPlaybackState();

}
