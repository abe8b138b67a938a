/*
 * Source of a vocabulary list with title, description, media paths and category, which accepts
 * added items and reloads on request.
 */
package com.zenvitor.android.common.content.vocab;

import com.zenvitor.android.common.list.ContentFlag;

public interface VocabSource {
	String getTitle();

	void setTitle(String value);

	String getDescription();

	String getAudioPath();

	String getImagePath();

	ContentFlag getCategory();

	void addVocab(VocabItem vocabItem);

	void reload();
}
