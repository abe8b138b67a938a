/*
 * Word record set once through its constructor, identified by id. It compares to strings on text
 * ignoring case, unlike WordBase's case-sensitive comparison.
 */
package com.zenvitor.language.android.entities.words;

import com.zenvitor.language.android.entities.ChatEnums;

public class WordData implements WordEntry {

	private int id;
	private int order;
	private String text;
	private int flags;
	private final ChatEnums.ItemType type;
	
	public WordData(int id, int order, int flags, String text, ChatEnums.ItemType type) {
		this.id = id;
		this.order = order;
		this.text = text;
		this.flags = flags;
		this.type = type;
	}

	@Override
	public int compareTo(String word) {
		return compareText(word);
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getTitle() {
		return text;
	}
	
	public int compareText(String word) {
		// A null text or argument throws NullPointerException.
		return text.compareToIgnoreCase(word);
	}

}
