/*
 * Read access to position and weight counts, plus an id setter.
 */
package com.zenvitor.language.android.entities.words;

public interface WordStats {
	int getStart();
	
	void setId(int id);
	
	int getEnd();
	
	int getOffset();
	
	int getWeight();
}
