/*
 * Tracks one group of phrasebook entries keyed by an integer, plus two flags: loaded, which load
 * sets, and changed, which the editing methods set. Only clearChanges or reset clears changed.
 * Edits go through addPhrase, removePhrase and incrementCount, and lookups use the phrase's
 * position. A caller can then poll hasChanges, read the live map, and clear the flag once the
 * edits are stored.
 */
package com.zenvitor.language.android.entities.phrase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zenvitor.language.android.entities.phrasebook.PhraseBookItem;

public class EntryGroup {
	private boolean changed;
	private boolean loaded;
	private Map<Integer, PhraseBookItem> entries;

	public EntryGroup() {
		this.entries = new HashMap<Integer, PhraseBookItem>();
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	/**
	 * Marks the group loaded even for an empty list and merges without clearing first. Items are
	 * keyed by getPhraseId, so an item whose id is already present replaces the earlier entry.
	 * Loading does not set changed.
	 */
	void load(List<PhraseBookItem> books) {
		this.loaded = true;
		for (PhraseBookItem eb : books) {
			this.entries.put(eb.getPhraseId(), eb);
		}
	}

	boolean containsPhrase(PhraseItem phrase) {
		Map<Integer, PhraseBookItem> entries = this.entries;
		PhraseBookItem entry = entries.get(phrase.getPosition());
		return entry != null;
	}

	/**
	 * Replaces any entry at the same position with a new PhraseBookItem wrapping the phrase, and
	 * always marks the group changed.
	 */
	public void addPhrase(PhraseItem phrase) {
		PhraseBookItem item = new PhraseBookItem(phrase);
		this.entries.put(phrase.getPosition(), item);
		this.changed = true;
	}

	/**
	 * The entry is found and removed by position. Unknown phrases leave the
	 * group unchanged.
	 */
	public void removePhrase(PhraseItem phrase) {
		Map<Integer, PhraseBookItem> entries = this.entries;
		PhraseBookItem entry = entries.get(phrase.getPosition());
		if (entry != null) {
			this.entries.remove(phrase.getPosition());
			this.changed = true;
		}
	}

	/**
	 * Adds one to the extra counter of the entry at the phrase's position, so 2 becomes 3. A
	 * phrase with no entry is ignored and leaves changed untouched.
	 */
	void incrementCount(PhraseItem phrase) {
		Map<Integer, PhraseBookItem> items = this.entries;
		PhraseBookItem item = items.get(phrase.getPosition());
		if (item != null) {
			item.setExtra(item.getExtra() + 1);
			this.changed = true;
		}
	}

	/**
	 * Builds a new list of the stored sources that are not null, cast to PhraseItem. The order
	 * follows HashMap iteration, which is not fixed.
	 */
	public List<PhraseItem> getPhrases() {
		List<PhraseItem> result = new ArrayList<PhraseItem>();
		for (PhraseBookItem book : this.entries.values()) {
			if (book.getSource() != null) {
				result.add((PhraseItem)book.getSource());
			}
		}
		return result;
	}

	/**
	 * Returns the live map, so edits made through it do not set the changed flag.
	 */
	public Map<Integer, PhraseBookItem> getEntries() {
		return this.entries;
	}

	boolean hasChanges() {
		return this.changed;
	}

	void clearChanges() {
		this.changed = false;
	}

	/**
	 * Clears both flags and the entries but keeps the same map instance, so a map obtained earlier
	 * from getEntries is now empty too.
	 */
	public void reset() {
		this.changed = false;
		this.loaded = false;
		this.entries.clear();
	}
}
