/*
 * Immutable pair of an int position and a value of any type.
 */
package com.zenvitor.language.android.help_classes;

public class IndexedValue<T> {
	private final int index;
	private final T value;

	public IndexedValue(int index, T value) {
		this.index = index;
		this.value = value;
	}

	public int getIndex() {
		return index;
	}

	public T getValue() {
		return value;
	}
}
