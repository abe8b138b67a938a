/*
 * Positioned list item carrying one ChatConversation; copyWithChatItem returns a new holder with
 * this holder's code and the given conversation, and the setter stays private.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;
import com.zenvitor.language.android.servers.chat.ChatConversation;

public class ChatRoomHolder extends PositionedItem {

	private ChatConversation chatItem;
	
	public ChatRoomHolder(int position) {
		super(position);
	}

	public ChatRoomHolder copyWithChatItem(ChatConversation item) {
		return new ChatRoomHolder(getCode()).setChatItem(item);
	}
	
	private ChatRoomHolder setChatItem(ChatConversation item) {
		chatItem = item;
		return this;
	}
	
	public ChatConversation getChatItem() {
		return chatItem;
	}
}
