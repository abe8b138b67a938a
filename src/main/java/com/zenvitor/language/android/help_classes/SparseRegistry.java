/*
 * Maps int keys to Item objects in a SparseArray; getItem returns null for unknown keys.
 */
package com.zenvitor.language.android.help_classes;

import android.util.SparseArray;

public class SparseRegistry implements ItemProvider {

	private final SparseArray<Item> values = new SparseArray<>();

	public void put(int index, Item v) {
		values.put(index, v);
	}

	@Override
	public Item getItem(int key) {
		return values.get(key);
	}
}
