package com.zenvitor.language.android.adapters;

/**
 * AsyncDiffAdapter requires its models to implement this.
 */
public interface StableItem {

	/**
	 * Returns a number that identifies the item.
	 */
	long getStableId();

	int getSortOrder();
}
