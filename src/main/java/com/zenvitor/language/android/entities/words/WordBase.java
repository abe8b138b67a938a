/*
 * Base word record with public mutable fields; it compares to plain strings case-sensitively
 * through String.compareTo on text.
 */
package com.zenvitor.language.android.entities.words;

import com.zenvitor.language.android.entities.ChatEnums;

public abstract class WordBase implements IndexedWordEntry {
	
	public int id;
	public int group;
	public int level;
	public int rank;
	public int count;
	public int score;
	public int weight;
	public String text;
	public String note = "";
	public ChatEnums.CompletionState visibility = ChatEnums.CompletionState.NEVER;
	private String tag = "";
	
	@Override
	public int compareTo(String word) {
		return compareText(word);
	}	
	
	protected WordBase() {
		
	}
	
	/**
	 * Copies every public field from the source; tag is not copied and stays the empty string.
	 */
	protected WordBase(WordBase word) {
		id = word.id;
		group = word.group;
		level = word.level;
		rank = word.rank;
		count = word.count;
		score = word.score;
		weight = word.weight;
		text = word.text;
		note = word.note;
		visibility = word.visibility;
	}

	@Override
	public int getId() {
		return id;
	}

	public int saveEntries() {
		return rank;
	}

	@Override
	public String getTitle() {
		return text;
	}
	
	public int getEnd() {
		return group;
	}
	
	public int getOffset() {
		return level;
	}

	public int compareText(String word) {
		// Throws NullPointerException when text or the argument is null.
		return text.compareTo(word);
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
}
