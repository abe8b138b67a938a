/*
 * Receives entries added to or removed from a chat room; ChatCallbacks.getItemCallbacks returns
 * this type.
 */
package com.zenvitor.chat.callbacks.items;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;

import java.util.List;

public interface ItemListener {
	void onItemsAdded(ChatRoom conversation, List<ChatEntry> entries);

	void onItemsRemoved(ChatRoom room, List<ChatEntry> entries);
}
