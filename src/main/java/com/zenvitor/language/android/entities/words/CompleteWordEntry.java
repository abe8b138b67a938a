/*
 * Marker interface that adds no members to IndexedWordEntry.
 */
package com.zenvitor.language.android.entities.words;

public interface CompleteWordEntry extends IndexedWordEntry {
	
}
