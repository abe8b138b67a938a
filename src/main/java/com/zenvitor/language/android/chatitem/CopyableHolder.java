/*
 * Positioned item with no data of its own; copy makes a new one with the same code.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;

public class CopyableHolder extends PositionedItem {

	public CopyableHolder(int position) {
		super(position);
	}

	public CopyableHolder copy() {
		return new CopyableHolder(getCode());
	}
}
