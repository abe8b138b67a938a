/*
 * Word contract: an Identifiable with a title that can be compared directly against a String.
 */
package com.zenvitor.language.android.entities.words;

import com.zenvitor.android.common.dao.Identifiable;

public interface WordEntry extends Identifiable, Comparable<String> {
	@Override
	int getId();
	String getTitle();
}
