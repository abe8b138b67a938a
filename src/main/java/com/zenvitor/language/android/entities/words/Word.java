/*
 * Concrete WordBase that is also a CompleteWordEntry, adding no members.
 */
package com.zenvitor.language.android.entities.words;

public class Word extends WordBase implements CompleteWordEntry {
	
}
