/*
 * Receives chat entries added to or removed from a chat room; ChatCallbacks.getListener returns
 * this type.
 */
package com.zenvitor.chat.callbacks;

import com.zenvitor.chat.conversation.ChatEntry;
import com.zenvitor.chat.conversation.ChatRoom;

import java.util.List;

public interface ListUpdateListener {
	void onItemsAdded(ChatRoom conversation, List<ChatEntry> entries);
	void onItemsRemoved(ChatRoom conversation, List<ChatEntry> entries);
}
