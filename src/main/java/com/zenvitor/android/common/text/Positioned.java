package com.zenvitor.android.common.text;

/**
 * An item with a fixed code and an index that can be reassigned.
 */
public interface Positioned {
	int getIndex();
	void setIndex(int value);
	int getCode();

	/** The item's type, which is its code (the view type it is shown with). */
	default int getType() {
		return getCode();
	}

	/** The item's position in its list, which is its index. */
	default int getPosition() {
		return getIndex();
	}
}
