package com.zenvitor.language.android.help_classes;

/**
 * Returns the Item at a given position.
 */
public interface ItemProvider {
	public Item getItem(int position);
}
