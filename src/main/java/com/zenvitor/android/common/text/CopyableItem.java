package com.zenvitor.android.common.text;

public class CopyableItem extends PositionedItem {
	
	private boolean enabled = true;
	
	public CopyableItem(int code) {
		super(code);
	}
	
	/**
	 * The copy keeps only the code. Index and tag start at their defaults.
	 */
	public CopyableItem copy() {
		CopyableItem item = new CopyableItem(getCode());
		return item;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
