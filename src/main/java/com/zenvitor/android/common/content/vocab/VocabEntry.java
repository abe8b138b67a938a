/*
 * Mutable vocabulary item, built empty or from a JSON object with the keys Id, Meaning, AudioTag,
 * SortKey and Data. It carries two ids: getId returns entryId, which is set only through
 * setEntryId, while the JSON "Id" goes into vocabId. Status, level and progress start at 0. A
 * vocabId of -1 marks the blank first entry that VocabPack inserts.
 */
package com.zenvitor.android.common.content.vocab;

import org.json.JSONObject;

public class VocabEntry implements VocabItem {
	private int entryId;
	private int vocabId;
	private int status;
	private String meaning;
	private int sortKey;
	private String audioTag;
	private String data;
	private int level;
	private int progress;

	public VocabEntry() {
	}

	public VocabEntry(JSONObject jsonEntry) {
		// A missing Id or SortKey becomes 0. Meaning and AudioTag default to an empty string, and
		// optString without a default also gives an empty string for a missing Data.
		this.vocabId = jsonEntry.optInt("Id");
		this.meaning = jsonEntry.optString("Meaning", "");
		this.audioTag = jsonEntry.optString("AudioTag", "");
		this.sortKey = jsonEntry.optInt("SortKey");
		this.data = jsonEntry.optString("Data");
		this.progress = 0;
		this.level = 0;
	}

	@Override
	public int getId() {
		return entryId;
	}

	@Override
	public void setEntryId(int id) {
		entryId = id;
	}

	@Override
	public int getVocabId() {
		return vocabId;
	}

	public void setVocabId(int id) {
		vocabId = id;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String getMeaning() {
		return meaning;
	}

	public void setMeaning(String meaning) {
		this.meaning = meaning;
	}

	@Override
	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public String getAudioTag() {
		return audioTag;
	}

	public void setAudioTag(String audioTag) {
		this.audioTag = audioTag;
	}

	@Override
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public boolean isPlaceholder() {
		return this.getVocabId() == -1;
	}
}
