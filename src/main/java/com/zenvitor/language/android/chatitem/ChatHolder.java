/*
 * Positioned list item carrying one ChatConversation; copyWithChatItem builds a new holder with
 * the same code and the given conversation, leaving this one unchanged.
 */
package com.zenvitor.language.android.chatitem;

import com.zenvitor.android.common.text.PositionedItem;
import com.zenvitor.language.android.servers.chat.ChatConversation;

public class ChatHolder extends PositionedItem {

	private ChatConversation chatItem;
	
	public ChatHolder(int position) {
		super(position);
	}

	public ChatHolder copyWithChatItem(ChatConversation item) {
		return new ChatHolder(getCode()).setChatItem(item);
	}
	
	private ChatHolder setChatItem(ChatConversation item) {
		chatItem = item;
		return this;
	}
	
	public ChatConversation getChatItem() {
		return chatItem;
	}
}
