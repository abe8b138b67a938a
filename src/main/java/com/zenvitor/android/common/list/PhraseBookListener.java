/*
 * Extends PlaybackStateListener with update, start and stop events; Phrase holds one through a
 * SoftReference.
 */
package com.zenvitor.android.common.list;

import com.zenvitor.android.common.audio.PlaybackStateListener;
import com.zenvitor.android.common.content.vocab.VocabSource;

public interface PhraseBookListener extends PlaybackStateListener {

    void onUpdate(VocabSource vs);

    void onStart();

    void onStop();
}
