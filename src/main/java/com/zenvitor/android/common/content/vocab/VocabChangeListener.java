/*
 * Callback told which VocabSource has changed.
 */
package com.zenvitor.android.common.content.vocab;

public interface VocabChangeListener {
	void onVocabChanged(VocabSource source);
}
