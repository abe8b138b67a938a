/*
 * Positioned item tagged with a HomeTab and holding an AvatarItem state; withState returns a new
 * holder with the same code and tab plus the given state.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;
import com.zenvitor.language.android.entities.ChatEnums.HomeTab;

public class MessageStateHolder extends PositionedItem {

	private AvatarItem state;
	private HomeTab profile;

	public MessageStateHolder(int position, HomeTab profile) {
		super(position);
		this.profile = profile;
	}
	
	private MessageStateHolder setState(AvatarItem state) {
		this.state = state;
		return this;
	}
	
	public MessageStateHolder withState(AvatarItem state) {
		return new MessageStateHolder(getCode(), getProfile()).setState(state);
	}
	
	public HomeTab getProfile() {
		return profile;
	}
}
