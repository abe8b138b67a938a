/*
 * Positioned item pairing a string key with a count; copyWithKeyCount is the only way to set them,
 * and it returns a new holder that keeps this one's code.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;

public class KeyCountHolder extends PositionedItem {

	private int count;
	private String key;
	
	public KeyCountHolder(int position) {
		super(position);
	}
	
	private KeyCountHolder setKeyCount(String key, int count) {
		this.key = key;
		this.count = count;
		return this;
	}

	public int getCount() {
		return count;
	}
	
	public String getKey() {
		return key;
	}

	public KeyCountHolder copyWithKeyCount(String key, int itemCount) {
		return new KeyCountHolder(getCode()).setKeyCount(key, itemCount);
	}
}
