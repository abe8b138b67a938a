/*
 * Contract for a vocabulary set that is also Persistable over its items, exposing ids, reference
 * name, sort key, data, status, flags, version and the item list.
 */
package com.zenvitor.android.common.content.vocab;

import com.zenvitor.android.common.dao.Persistable;

import java.util.List;

/** Conjunto de vocabulario */
public interface VocabGroup extends Persistable<VocabItem> {
	int getGroupId();

	void setGroupId(int groupId);

	String getReferenceName();

	int getSortKey();

	String getData();

	int getStatus();

	int getFlags();

	int getVersion();

	@Override
	int getId();

	/**
	 * The list may be null until an item is added, as VocabPack shows.
	 */
	List<VocabItem> getVocabs();

	void addVocab(VocabItem v);
}
