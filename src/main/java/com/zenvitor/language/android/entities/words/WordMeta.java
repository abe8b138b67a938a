/*
 * Mutable Identifiable bean with one getter and setter per private field and no other logic. The
 * setters store values exactly as given, so nothing here keeps startPos at or below endPos.
 */
package com.zenvitor.language.android.entities.words;

import com.zenvitor.android.common.dao.Identifiable;

public class WordMeta implements Identifiable {

	/**
	 * Stays 0 until setId is called; getId returns it for Identifiable.
	 */
	private int id;
	private int startPos;
	private int endPos;
	private int flags;
	/**
	 * The string fields start as null, not empty, until they are set.
	 */
	private String label;
	private String description;
	private int sortOrder;
	private String language;

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStartPos() {
		return startPos;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
