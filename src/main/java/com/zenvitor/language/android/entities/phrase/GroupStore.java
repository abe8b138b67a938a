/*
 * Keeps one EntryGroup per integer key in a SparseArray. Phrase edits go to the group for the
 * phrase's phrasebook id, and that group is created on first use. Server results are loaded into
 * the group for the query type by calling findGroup and then addEntry. After edits,
 * getChangedEntries snapshots every changed group and clearChanges resets the flags. reset empties
 * every group but keeps each one registered under its key.
 */
package com.zenvitor.language.android.entities.phrase;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zenvitor.android.common.servers.query.ServerQuery;
import com.zenvitor.language.android.entities.phrasebook.PhraseBookItem;
import com.zenvitor.language.android.servers.api.SearchResult;

/**
 * One map holds groups keyed by phrasebook id: the query type in findGroup and addEntry, and the
 * phrasebook the phrase was loaded with in the phrase methods.
 */
class GroupStore {
	private SparseArray<EntryGroup> groups = new SparseArray<EntryGroup>();

	EntryGroup findGroup(ServerQuery query) {
		return groups.get(query.getType());
	}

	/**
	 * Creates and registers a group under the query type only when store is null, then merges
	 * result.languageItems into it. Passing the result of findGroup lets an existing group be
	 * reused.
	 */
	EntryGroup addEntry(EntryGroup store, ServerQuery query,
			SearchResult result) {
		if (store == null) {
			store = new EntryGroup();
			groups.put(query.getType(), store);
		}

		store.load(result.languageItems);
		return store;
	}

	public void addPhrase(PhraseItem phrase) {
		EntryGroup group = groups.get(phrase.getPhraseBookId());
		if (group == null) {
			group = new EntryGroup();
			groups.put(phrase.getPhraseBookId(), group);
		}
		group.addPhrase(phrase);
	}

	/**
	 * Removing from an unknown phrasebook still registers an empty group under its id. That group
	 * stays unchanged because the removal finds nothing.
	 */
	public void removePhrase(PhraseItem phrase) {
		EntryGroup group = groups.get(phrase.getPhraseBookId());
		if (group == null) {
			group = new EntryGroup();
			groups.put(phrase.getPhraseBookId(), group);
		}
		group.removePhrase(phrase);
	}
	
	/**
	 * As with removePhrase, a missing group is created empty, so the increment does nothing but
	 * the key becomes registered.
	 */
	void incrementCount(PhraseItem phrase) {
		EntryGroup group = groups.get(phrase.getPhraseBookId());
		if (group == null) {
			group = new EntryGroup();
			groups.put(phrase.getPhraseBookId(), group);
		}
		group.incrementCount(phrase);
	}

	/**
	 * Unlike the editing methods, this never creates a group, so a lookup adds no keys.
	 */
	boolean containsPhrase(PhraseItem phrase) {
		EntryGroup group = groups.get(phrase.getPhraseBookId());
		return group != null && group.containsPhrase(phrase);
	}

	/**
	 * Copies each changed group's entries into a new list under the group's key. For example, if
	 * only group 7 was edited the result is {7: [its entries]}. The flags stay set until
	 * clearChanges.
	 */
	Map<Integer, List<PhraseBookItem>> getChangedEntries() {
		Map<Integer, List<PhraseBookItem>> changes = new HashMap<Integer, List<PhraseBookItem>>();
		for (int i = 0; i < groups.size(); i++) {
			int key = groups.keyAt(i);
			EntryGroup group = groups.get(key);
			if (group.hasChanges()) {
				changes.put(key, new ArrayList<PhraseBookItem>(group.getEntries().values()));
			}
		}
		return changes;
	}

	boolean hasChanges() {
		for (int i = 0; i < groups.size(); i++) {
			int key = groups.keyAt(i);
			EntryGroup group = groups.get(key);
			if (group.hasChanges()) {
				return true;
			}
		}
		return false;
	}
	
	void clearChanges() {
		for (int i = 0; i < groups.size(); i++) {
			EntryGroup group = groups.valueAt(i);
			group.clearChanges();
		}
	}

	/**
	 * Resets each group in place and keeps the keys. Afterwards hasChanges returns false, and
	 * later edits reuse the same group objects.
	 */
	public void reset() {
		for (int i = 0; i < groups.size(); i++) {
			EntryGroup group = groups.valueAt(i);
			group.reset();
		}
	}
}
