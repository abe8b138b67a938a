/*
 * Marker interface that adds no members to WordEntry.
 */
package com.zenvitor.language.android.entities.words;

public interface IndexedWordEntry extends WordEntry {
	
}
