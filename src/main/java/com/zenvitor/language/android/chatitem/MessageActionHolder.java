/*
 * Positioned item that wraps a PackItem and applies a ChatRow state to it, with applyAction using
 * setStateQuietly and revertAction using setState. withItem returns a new holder with this code,
 * and both actions need an item set.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;

public class MessageActionHolder extends PositionedItem {
	
	private PackItem item;
	
	public MessageActionHolder(int position) {
		super(position);
	}
	
	private MessageActionHolder setItem(PackItem item) {
		this.item = item;
		return this;
	}
	
	public PackItem getItem() {
		return item;
	}
	
	public MessageActionHolder withItem(PackItem item) {
		return new MessageActionHolder(getCode()).setItem(item);
	}

	public void applyAction(ChatRow state) {
		getItem().setStateQuietly(state);
	}

	public void revertAction(ChatRow state) {
		getItem().setState(state);
	}
}
