/*
 * Builds a vocabulary set from a JSON object. The JSON Id is stored as referenceId and returned by
 * getGroupId, while getId returns groupId, which only setGroupId sets. The Data string is parsed
 * by VocabStateParser into a state value. When the Vocabs array is present, each element becomes a
 * VocabEntry, and a state with the 2 bit set puts a blank placeholder first. Items loaded later
 * through Persistable.assign are appended the same way as addVocab.
 */
package com.zenvitor.android.common.content.vocab;

import com.zenvitor.android.common.logging.AppLog;
import com.zenvitor.android.common.json.JsonUtils;
import com.zenvitor.android.common.json.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VocabPack implements VocabGroup {
	private int groupId;
	private int referenceId;
	private String referenceName;
	private int sortKey;
	private String data;
	private int version;
	private int flags;
	private VocabStateParser stateParser;
	private int state;
	private List<VocabItem> vocabs;

	public VocabPack() {
	}

	public VocabPack(JSONObject jsonEntry) {
		this.referenceId = jsonEntry.optInt("Id");
		this.referenceName = jsonEntry.optString("ReferenceName", "");
		this.sortKey = jsonEntry.optInt("SortKey");
		this.data = jsonEntry.optString("Data");
		// A missing Version counts as 1.
		this.version = jsonEntry.optInt("Version", 1);
		this.flags = 0;

		// A JSONException while parsing Data is logged and leaves state at 0, so no placeholder is
		// added.
		try {
			stateParser = new VocabStateParser(this.data);
			state = stateParser.getState();
		} catch (JSONException e) {
			state = 0;
			AppLog.logError(e);
		}

		JSONArray jsonVocabs = jsonEntry.optJSONArray("Vocabs");
		// Without a Vocabs array, vocabs stays null until the first addVocab, and getVocabs
		// returns null until then.
		if (jsonVocabs != null) {
			vocabs = JsonUtils.toList(jsonVocabs, new VocabEntryFactory());
			// Entrada vacia al inicio de la lista
			if ((state & 2) != 0) {
				VocabEntry se = new VocabEntry();
				se.setAudioTag("");
				se.setData("");
				se.setMeaning("");
				se.setSortKey(-1);
				// isPlaceholder keys on this -1; the sort key of -1 is also set on the blank
				// entry.
				se.setVocabId(-1);
				vocabs.add(0, se);
			}
		}
	}

	@Override
	public int getId() {
		return groupId;
	};

	@Override
	public void setGroupId(int id) {
		groupId = id;
	};

	@Override
	public int getGroupId() {
		return referenceId;
	}

	public void setReferenceId(int referenceId) {
		this.referenceId = referenceId;
	}

	@Override
	public String getReferenceName() {
		return referenceName;
	}

	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}

	@Override
	public int getSortKey() {
		return sortKey;
	}

	public void setSortKeyValue(int sortKeyValue) {
		this.sortKey = sortKeyValue;
	}

	@Override
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public int getStatus() {
		return state;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public int getVersion() {
		return version;
	}

	public void setState(int state) {
		this.state = state;
	}

	@Override
	public List<VocabItem> getVocabs() {
		return vocabs;
	}

	@Override
	public void addVocab(VocabItem vocab) {
		// Creates the list on first use, so adding works for packs built without a Vocabs array.
		if (vocabs == null)
			vocabs = new ArrayList<VocabItem>();
		vocabs.add(vocab);
	}

	/** Persistable: a loaded child row is added like any other vocab. */
	@Override
	public void assign(VocabItem vocab) {
		addVocab(vocab);
	}

	/**
	 * Turns each JSON element of Vocabs into a VocabEntry; the key argument is ignored.
	 */
	private static class VocabEntryFactory implements JsonWrapper.ListFactory {
		@Override
		public Object build(String key, JSONObject item) {
			return buildEntry(key, item);
		}

		@Override
		public List<VocabItem> create() {
			return new ArrayList<VocabItem>();
		}

		public VocabEntry buildEntry(String key, JSONObject item) {
			return new VocabEntry(item);
		}
	}
}
