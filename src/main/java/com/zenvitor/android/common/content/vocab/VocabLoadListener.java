/*
 * Callback told which VocabSource has finished loading.
 */
package com.zenvitor.android.common.content.vocab;

public interface VocabLoadListener {
	void onVocabLoaded(VocabSource source);
}
