/*
 * Positioned item with an enabled flag that starts true. copy carries over only the code, not the
 * index or tag.
 */
package com.zenvitor.android.common.text;

public class CopyableItem extends PositionedItem {
	
	private boolean enabled = true;
	
	public CopyableItem(int code) {
		super(code);
	}
	
	public CopyableItem copy() {
		return new CopyableItem(getCode());
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
