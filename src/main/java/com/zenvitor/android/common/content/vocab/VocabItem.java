package com.zenvitor.android.common.content.vocab;

import com.zenvitor.android.common.dao.Identifiable;

/** Elemento de un conjunto de vocabulario */
public interface VocabItem extends Identifiable {
	int getVocabId();

	void setEntryId(int entryId);

	int getStatus();

	void setStatus(int status);

	String getMeaning();

	int getSortKey();

	/** Tag del audio */
	String getAudioTag();

	String getData();

	int getLevel();

	/**
	 * Distinct from getVocabId; in VocabEntry it returns the value given to setEntryId.
	 */
	@Override
	int getId();

	int getProgress();

	/** Indica si es la entrada vacia agregada al inicio del conjunto */
	boolean isPlaceholder();
}
